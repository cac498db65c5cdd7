/*
 * Builds reports from a three-sheet template: a formula sheet, a login sheet, and a _raw sheet
 * whose header each test chooses. It then reads the written file back. The report lands in
 * test-output under the working folder, named after the Scenario value with its space turned into
 * an underscore.
 */
package com.lanveria.excel.report;

import static com.lanveria.excel.TestFiles.save;
import static com.lanveria.excel.TestFiles.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanveria.Tote;
import com.lanveria.excel.Excel;

import java.io.File;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelReporterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String template(Object[] rawHeader) throws Exception
	{
		XSSFWorkbook workbook = sheet(new XSSFWorkbook(), "sum_calculations",
				new Object[] {"total"}, new Object[] {"=1+2"});
		sheet(workbook, "login", new Object[] {"user", "pass"});
		return save(sheet(workbook, "_raw", rawHeader), folder.newFile("report.xlsx"));
	}

	/**
	 * Joins a column's string values from row 1 to the last row, each followed by ";", so
	 * "ann;bob;" means two data rows. A row lacking that cell fails the test.
	 */
	private static String column(XSSFSheet sheet, int column)
	{
		String values = "";
		for (int r = 1; r <= sheet.getLastRowNum(); r++)
			values += sheet.getRow(r).getCell(column).getStringCellValue() + ";";
		return values;
	}

	@Test
	public void generateReportFillsEachSheetFromTheData() throws Exception
	{
		Tote data = new Tote().add("Scenario", "Report Test").add("login_user", "ann")
				.add("login_pass", "secret").add("other_user", "bob");
		// The login sheet's user and pass take login_user and login_pass. The _raw "user" column
		// gets ann and bob from both keys that contain user. "user:login" gets only the login
		// value, so its second row has no cell.
		String path = new ExcelReporter().generateReport(data, template(new Object[] {"user", "user:login"}));
		assertEquals(new File(System.getProperty("user.dir"), "test-output/report_Report_Test.xlsx").getPath(), path);
		XSSFWorkbook report = Excel.loadExcelFile(path);
		assertEquals("ann;", column(report.getSheet("login"), 0));
		assertEquals("secret;", column(report.getSheet("login"), 1));
		assertEquals("ann;bob;", column(report.getSheet("_raw"), 0));
		assertEquals("ann", report.getSheet("_raw").getRow(1).getCell(1).getStringCellValue());
		assertNull(report.getSheet("_raw").getRow(2).getCell(1));
		// The calculations sheet keeps its formula, and its first empty row is still 2, so the
		// report writes nothing there.
		XSSFSheet calculations = report.getSheet("sum_calculations");
		assertEquals("1+2", calculations.getRow(1).getCell(0).getCellFormula());
		assertEquals(2, Excel.findEmptyRowInColumn(report, calculations.getRow(0).getCell(0)));
	}

	@Test
	public void generateReportWithAppendKeepsTheOldValues() throws Exception
	{
		String template = template(new Object[] {"user"});
		new ExcelReporter().generateReport(new Tote().add("Scenario", "append").add("user", "ann"), template);
		// The template is replaced with a _raw header of "user" and "other" before the append run.
		// The result still holds ann from the first report plus bob, and its header lacks "other",
		// so the appended report is built on the earlier report, not on the changed template.
		save(sheet(new XSSFWorkbook(), "_raw", new Object[] {"user", "other"}), new File(template));
		String path = new ExcelReporter().generateReport(new Tote().add("Scenario", "append").add("user", "bob"), template, true);
		XSSFSheet raw = Excel.loadExcelFile(path).getSheet("_raw");
		assertEquals("ann;bob;", column(raw, 0));
		assertNull(raw.getRow(0).getCell(1));
	}
}
