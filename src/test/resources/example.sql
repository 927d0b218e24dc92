-- A small library: authors and their books
CREATE TABLE author (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO author (id, name) VALUES (1, 'Ada Lovelace');
INSERT INTO author (id, name) VALUES (2, 'Flann O''Brien');

CREATE TABLE book (id INTEGER PRIMARY KEY, author_id INTEGER, title TEXT);
INSERT INTO book (id, author_id, title) VALUES (1, 1, 'Notes');
INSERT INTO book (id, author_id, title) VALUES (2, 2, 'The Third Policeman');
INSERT INTO book (id, author_id, title) VALUES (3, 2, 'At Swim-Two-Birds');
CREATE INDEX book_author ON book (author_id);
