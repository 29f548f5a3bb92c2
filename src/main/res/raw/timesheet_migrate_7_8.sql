alter table report_presets add column sender text;;
alter table metadata add column premium_report_count integer not null default 0
