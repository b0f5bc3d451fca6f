// Calls a service (not a task) against the launcher's file-backed store, then prints the flat rows.
System.setProperty("wtc.db.url", "jdbc:h2:./data/wtc");
new kd.wtc.wtte.business.atttransfer.AttTransferService().execute(java.sql.Date.valueOf("2026-11-01"),
        java.sql.Date.valueOf("2026-11-30"), "0", "wtte_transdaily", "wtte_transperiod");
for (var row : new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("wtte_transdaily")
        .queryOriginalCollection("employeeid,owndate,item1,item2", null)) System.out.println(row);
/exit
