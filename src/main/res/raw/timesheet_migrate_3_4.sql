create table if not exists calendar_export_tasks (
	task_id integer not null references tasks(_id) on delete cascade,
	calendar_id integer not null
);;
create trigger if not exists tasks_export_insert after insert on tasks
	when new.tend is not null and (select export_calendar_id from metadata) is not null
begin
	insert into calendar_export_tasks (task_id, calendar_id) select new._id, export_calendar_id from metadata;
end;;
create trigger if not exists tasks_export_update after update of tend on tasks
	when new.tend is not null and old.tend is not new.tend and (select export_calendar_id from metadata) is not null
begin
	insert into calendar_export_tasks (task_id, calendar_id) select new._id, export_calendar_id from metadata;
end;;
create table if not exists locations (
	_id integer primary key autoincrement,
	when_ integer not null,
	accuracy real,
	latitude real,
	longitude real,
	altitude real,
	velocity real
);;
create table if not exists milages (
	_id integer primary key,
	task_id integer references tasks(_id) on delete cascade,
	expense_id integer references expenses(_id) on delete set null,
	location_id integer,
	flags integer not null default 0,
	distance real not null default 0
);;
create table if not exists automations (
	_id integer primary key,
	project_id integer not null references projects(_id) on delete cascade,
	type integer not null default 0,
	uuid text,
	ssid text,
	bssid text,
	latitude real,
	longitude real,
	radius real
);;
drop view if exists clients;;
create view clients as
	select min(_id) as _id, client as name from projects where client is not null group by client;;
drop table if exists stats;;
create table stats (
	_id integer primary key,
	type integer not null,
	ref_id integer,
	task_id integer,
	project_id integer,
	client_id integer,
	status integer,
	paid integer,
	sstart integer,
	send integer,
	day integer,
	week integer,
	duration integer,
	rate real,
	amount real
);;
create index stats_type on stats (type, task_id)
