alter table hourly_rates add column type integer not null default 0
