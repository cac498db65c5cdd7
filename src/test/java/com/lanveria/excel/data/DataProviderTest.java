/*
 * Checks both Excel data providers against saved sheets named by the dataFile and dataConstantFile
 * system properties. These properties are process-wide, so clearProperties removes them after each
 * test to keep later tests from reading them.
 */
package com.lanveria.excel.data;

import static com.lanveria.excel.TestFiles.save;
import static com.lanveria.excel.TestFiles.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanveria.Tote;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataProviderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearProperties()
	{
		System.clearProperty("dataFile");
		System.clearProperty("dataConstantFile");
	}

	@Test
	public void excelDataProviderGivesRunsOrOneSet() throws Exception
	{
		String path = save(sheet(new XSSFWorkbook(), "Sheet1",
				new Object[] {"user", "age"}, new Object[] {"ann", 3}, new Object[] {"bob", 4}), folder.newFile("users.xlsx"));
		System.setProperty("dataFile", path);
		ExcelDataProvider provider = new ExcelDataProvider();
		// Without options, each data row becomes its own Tote, under run_0 and run_1 in row order.
		assertEquals("{run_0={user=ann, age=3}, run_1={user=bob, age=4}}", provider.loadData().toString());

		System.setProperty("dataConstantFile", path);
		// The constant options merge all rows into one run_0 and number each header by its data
		// row: user0 and age0, then user1 and age1.
		provider.setOptions(provider.loadConstantParameters());
		assertEquals("{run_0={user0=ann, age0=3, user1=bob, age1=4}}", provider.loadData().toString());

		// An empty dataFile in the options makes loadData return null instead of raising.
		provider.setOptions(new Tote().add("dataFile", "").add("dataSheet", "Sheet1"));
		assertNull(provider.loadData());
	}

	@Test
	public void excelAsPropertyDataProviderGivesNamesAndValues() throws Exception
	{
		String path = save(sheet(new XSSFWorkbook(), "Sheet1", new Object[] {"name", "value"},
				new Object[] {"url", "http://localhost"}, new Object[] {"retries", 3}), folder.newFile("settings.xlsx"));
		System.setProperty("dataFile", path);
		// The header row is skipped. Each row's first cell becomes a key and its second cell the
		// value, all in one run_0, and the number 3 reads back as "3".
		assertEquals("{run_0={url=http://localhost, retries=3}}", new ExcelAsPropertyDataProvider().loadData().toString());
	}
}
