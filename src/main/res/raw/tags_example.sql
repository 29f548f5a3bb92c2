insert or ignore into tags (title) values ('billable');;
insert or ignore into tags (title) values ('meeting');;
insert or ignore into tags (title) values ('travel')
