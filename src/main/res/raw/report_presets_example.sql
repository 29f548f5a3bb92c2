insert into report_presets (name, type, flags, timespan, tag_filter, aggregate, columns, rows, tax_mode, heading)
	values ('Last month', 0, 0, 8, 0, 9, 61543, 29, -1, 'Timesheet')
