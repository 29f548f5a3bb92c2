create table tags (
	_id integer primary key,
	title text not null unique
);;
create table task_tags (
	_id integer not null references tags(_id) on delete cascade,
	task_id integer not null references tasks(_id) on delete cascade,
	primary key (_id, task_id)
);;
create table report_preset_tags (
	_id integer not null references tags(_id) on delete cascade,
	preset_id integer not null references report_presets(_id) on delete cascade,
	set_ integer not null default 0,
	primary key (_id, preset_id, set_)
);;
alter table hourly_rates add column tag_id integer references tags(_id) on delete cascade
