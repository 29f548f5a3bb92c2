create table if not exists files (
	_id integer primary key,
	_display_name text,
	_size integer,
	_data text not null unique,
	mime_type text,
	project_id integer references projects(_id) on delete cascade,
	task_id integer references tasks(_id) on delete cascade,
	date_modified integer not null default (strftime('%s','now') * 1000)
);;
create table if not exists deleted_files (
	_data text not null
);;
create trigger if not exists files_deleted after delete on files
begin
	insert into deleted_files (_data) values (old._data);
end
