alter table projects add column pstatus integer not null default 0
