insert into hourly_rates (name, type, low, high, weekdays, amount, factor) values ('Weekend', 0, 0, 1440, 65, '0', '0.5')
