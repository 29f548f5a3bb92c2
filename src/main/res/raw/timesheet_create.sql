create table metadata (
	export_calendar_id integer,
	premium_report_count integer not null default 0,
	premium_command_count integer not null default 0
);;
insert into metadata (export_calendar_id, premium_report_count, premium_command_count) values (null, 0, 0);;
create table projects (
	_id integer primary key,
	title text not null,
	client text,
	description text,
	pincome text not null default '0',
	pstatus integer not null default 0,
	color integer not null default 0,
	activity integer not null default (strftime('%s','now') * 1000)
);;
create view clients as
	select min(_id) as _id, client as name from projects where client is not null group by client;;
create table tasks (
	_id integer primary key,
	project_id integer not null references projects(_id) on delete cascade,
	tstart integer not null,
	tend integer,
	timezone text,
	summary text,
	tincome text,
	check (tend is null or tend >= tstart)
);;
create index tasks_project_id on tasks (project_id, tstart);;
create table breaks (
	_id integer primary key,
	task_id integer not null references tasks(_id) on delete cascade,
	bstart integer not null,
	bend integer,
	reason text,
	paid integer not null default 0,
	check (bend is null or bend >= bstart)
);;
create index breaks_task_id on breaks (task_id, bstart);;
create table expenses (
	_id integer primary key,
	task_id integer not null references tasks(_id) on delete cascade,
	when_ integer not null,
	note text,
	unit_name text,
	unit_count real not null default 1,
	unit_price text not null default '0'
);;
create index expenses_task_id on expenses (task_id);;
create table expense_units (
	_id integer primary key,
	name text not null,
	price text not null default '0'
);;
create table tags (
	_id integer primary key,
	title text not null unique
);;
create table hourly_rates (
	_id integer primary key,
	name text not null,
	type integer not null default 0,
	low integer,
	high integer,
	weekdays integer,
	grouping integer,
	period integer,
	tag_id integer references tags(_id) on delete cascade,
	amount text not null default '0',
	factor text not null default '0'
);;
create table project_rates (
	_id integer not null references hourly_rates(_id) on delete cascade,
	project_id integer not null references projects(_id) on delete cascade,
	primary key (_id, project_id)
);;
create table task_tags (
	_id integer not null references tags(_id) on delete cascade,
	task_id integer not null references tasks(_id) on delete cascade,
	primary key (_id, task_id)
);;
create table report_presets (
	_id integer primary key,
	name text not null,
	type integer not null default 0,
	flags integer not null default 0,
	timespan integer not null default 0,
	tstart integer,
	tend integer,
	tag_filter integer not null default 0,
	aggregate integer not null default 0,
	columns integer not null default 0,
	rows integer not null default 0,
	me text,
	tax_mode integer not null default -1,
	tax_pct text,
	tax_name text,
	task_service text,
	task_payroll text,
	rate_service text,
	rate_payroll text,
	heading text,
	lead text,
	recipient text,
	sender text
);;
create table report_preset_tags (
	_id integer not null references tags(_id) on delete cascade,
	preset_id integer not null references report_presets(_id) on delete cascade,
	set_ integer not null default 0,
	primary key (_id, preset_id, set_)
);;
create table files (
	_id integer primary key,
	_display_name text,
	_size integer,
	_data text not null unique,
	mime_type text,
	project_id integer references projects(_id) on delete cascade,
	task_id integer references tasks(_id) on delete cascade,
	date_modified integer not null default (strftime('%s','now') * 1000)
);;
create table deleted_files (
	_data text not null
);;
create trigger files_deleted after delete on files
begin
	insert into deleted_files (_data) values (old._data);
end;;
create table calendar_export_tasks (
	task_id integer not null references tasks(_id) on delete cascade,
	calendar_id integer not null
);;
create trigger tasks_export_insert after insert on tasks
	when new.tend is not null and (select export_calendar_id from metadata) is not null
begin
	insert into calendar_export_tasks (task_id, calendar_id) select new._id, export_calendar_id from metadata;
end;;
create trigger tasks_export_update after update of tend on tasks
	when new.tend is not null and old.tend is not new.tend and (select export_calendar_id from metadata) is not null
begin
	insert into calendar_export_tasks (task_id, calendar_id) select new._id, export_calendar_id from metadata;
end;;
create trigger breaks_check_insert before insert on breaks
begin
	select raise(abort, 'Exceeding task bounds') from tasks t where t._id = new.task_id
		and (new.bstart < t.tstart or (t.tend is not null and (new.bend is null or new.bend > t.tend)));
	select raise(abort, 'Overlapping break') from breaks b where b.task_id = new.task_id
		and b.bstart < coalesce(new.bend, new.bstart + 1) and coalesce(b.bend, b.bstart + 1) > new.bstart;
end;;
create trigger breaks_check_update before update of bstart, bend on breaks
begin
	select raise(abort, 'Exceeding task bounds') from tasks t where t._id = new.task_id
		and (new.bstart < t.tstart or (t.tend is not null and (new.bend is null or new.bend > t.tend)));
	select raise(abort, 'Overlapping break') from breaks b where b.task_id = new.task_id and b._id <> new._id
		and b.bstart < coalesce(new.bend, new.bstart + 1) and coalesce(b.bend, b.bstart + 1) > new.bstart;
end;;
create trigger tasks_check_update before update of tstart, tend on tasks
begin
	select raise(abort, 'Exceeding task bounds') from breaks b where b.task_id = new._id
		and (b.bstart < new.tstart or (new.tend is not null and coalesce(b.bend, new.tend + 1) > new.tend));
	select raise(abort, 'Expense outside task bounds') from expenses e where e.task_id = new._id
		and (e.when_ < new.tstart or (new.tend is not null and e.when_ > new.tend));
end;;
create trigger expenses_check_insert before insert on expenses
begin
	select raise(abort, 'Expense outside task bounds') from tasks t where t._id = new.task_id
		and (new.when_ < t.tstart or (t.tend is not null and new.when_ > t.tend));
end;;
create trigger expenses_check_update before update of when_ on expenses
begin
	select raise(abort, 'Expense outside task bounds') from tasks t where t._id = new.task_id
		and (new.when_ < t.tstart or (t.tend is not null and new.when_ > t.tend));
end;;
create table locations (
	_id integer primary key autoincrement,
	when_ integer not null,
	accuracy real,
	latitude real,
	longitude real,
	altitude real,
	velocity real
);;
create table milages (
	_id integer primary key,
	task_id integer references tasks(_id) on delete cascade,
	expense_id integer references expenses(_id) on delete set null,
	location_id integer,
	flags integer not null default 0,
	distance real not null default 0
);;
create table automations (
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
