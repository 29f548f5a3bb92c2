alter table metadata add column premium_command_count integer not null default 0
