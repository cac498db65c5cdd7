/*
 * Checks the Excel helper against workbooks that TestFiles builds and saves under a per-test
 * TemporaryFolder. It covers loading .xlsx and CSV rows as Totes, formatting number text, raising
 * ExcelException, listing templates, and the writers that append to columns, keep formulas, and
 * add sheets and rows. Reading tests save a file and load it back by path. Writing tests change an
 * unsaved workbook and inspect its cells directly.
 */
package com.lanveria.excel;

import static com.lanveria.excel.TestFiles.save;
import static com.lanveria.excel.TestFiles.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanveria.Tote;
import com.lanveria.utils.ToteUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Keys are key0, key1, … taken from the map's growing size, so every value gets a distinct
	 * key, and the LinkedHashMap keeps the argument order that the appends follow.
	 */
	private static Map<String, Object> values(Object... values)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Object value : values)
			map.put("key" + map.size(), value);
		return map;
	}

	/**
	 * Returns a numeric cell as a Double and any other cell as its string, so assertions can
	 * compare 7.0 or "carl" directly. A missing row or cell fails with NullPointerException.
	 */
	private static Object cell(XSSFSheet sheet, int row, int column)
	{
		Cell cell = sheet.getRow(row).getCell(column);
		return cell.getCellType() == Cell.CELL_TYPE_NUMERIC ? (Object) cell.getNumericCellValue() : cell.getStringCellValue();
	}

	@Test
	public void loadDataGivesOneTotePerRowUnderTheHeader() throws Exception
	{
		// Age is null in the third row, so no cell is written. B3+1.5 then gives 1.5 and age reads
		// back as an empty string. B2*2 with age 3 gives 6, printed without ".0". The header row
		// is not counted, so countRows gives 2.
		String path = save(sheet(new XSSFWorkbook(), "Sheet1",
				new Object[] {"user", "age", "total"},
				new Object[] {"ann", 3, "=B2*2"},
				new Object[] {"bob", null, "=B3+1.5"}), folder.newFile("users.xlsx"));
		Tote[] rows = Excel.loadData(path, "Sheet1");
		assertEquals(2, rows.length);
		assertEquals("{user=ann, age=3, total=6}", rows[0].toString());
		assertEquals("{user=bob, age=, total=1.5}", rows[1].toString());
		assertEquals(2, Excel.countRows(path, "Sheet1"));
		assertThrows(ExcelException.class, () -> Excel.loadData(path, "Sheet2"));
	}

	@Test
	public void loadDataRaisesOnAMissingFileOrAFormulaItCannotEvaluate() throws Exception
	{
		String missing = new File(folder.getRoot(), "none.xlsx").getPath();
		assertThrows(ExcelException.class, () -> Excel.loadData(missing, "Sheet1"));
		// The test expects the FISHER formula in the first data row to make the whole load fail
		// with ExcelException, so no rows come back at all, not even the plain 2 below it.
		String path = save(sheet(new XSSFWorkbook(), "Sheet1",
				new Object[] {"score"}, new Object[] {"=FISHER(0.5)"}, new Object[] {2}), folder.newFile("fisher.xlsx"));
		assertThrows(ExcelException.class, () -> Excel.loadData(path, "Sheet1"));
	}

	@Test
	public void loadDataFromSmallAndLargeNumbersKeepsEveryRow() throws Exception
	{
		// handleNumber turns scientific-notation text into plain decimals with no exponent or
		// trailing ".0": 1.0E-4 becomes 0.0001, 1.2345E2 becomes 123.45 and 1.5E10 becomes
		// 15000000000.
		assertEquals("0.0001", Excel.handleNumber("1.0E-4"));
		assertEquals("0.000015", Excel.handleNumber("1.5E-5"));
		assertEquals("123.45", Excel.handleNumber("1.2345E2"));
		assertEquals("10000000000", Excel.handleNumber("1.0E10"));
		assertEquals("15000000000", Excel.handleNumber("1.5E10"));
		// All three cells are stored as doubles. They must read back as the same plain text, and
		// the third row checks that a whole 2.0 prints as "2".
		String path = save(sheet(new XSSFWorkbook(), "Sheet1", new Object[] {"rate"},
				new Object[] {0.0001}, new Object[] {15000000000L}, new Object[] {2}), folder.newFile("rates.xlsx"));
		Tote[] rows = Excel.loadData(path, "Sheet1");
		assertEquals("0.0001", rows[0].get("rate"));
		assertEquals("15000000000", rows[1].get("rate"));
		assertEquals("2", rows[2].get("rate"));
	}

	@Test
	public void csvLoadsUntilTheFirstEmptyLine() throws Exception
	{
		File csv = folder.newFile("users.txt");
		// The header ends in \r\n and the later lines in \n, and both are accepted. Reading stops
		// at the blank line, so carl is never loaded and two rows result. An empty file has no
		// header and raises ExcelException.
		Files.write(csv.toPath(), "user,age\r\nann,3\nbob,4\n\ncarl,5\n".getBytes(StandardCharsets.UTF_8));
		Tote[] rows = Excel.loadDataCSV(csv.getPath());
		assertEquals(2, rows.length);
		assertEquals("{user=bob, age=4}", rows[1].toString());
		String empty = folder.newFile("empty.csv").getPath();
		assertThrows(ExcelException.class, () -> Excel.loadDataCSV(empty));
	}

	@Test
	public void csvOnTheClassPathLoadsByItsName() throws Exception
	{
		// data.csv is expected on the test class path, so getFilePath resolves it to a real file,
		// while an unknown name comes back unchanged. loadData accepts the .csv name with an
		// arbitrary sheet name and still returns its rows.
		assertTrue(new File(ToteUtils.getFilePath("data.csv")).isFile());
		assertEquals("missing.csv", ToteUtils.getFilePath("missing.csv"));
		Tote[] rows = Excel.loadData("data.csv", "any");
		assertEquals("{name=bob, age=4}", rows[1].toString());
	}

	@Test
	public void missingFileOrSheetRaisesExcelException() throws Exception
	{
		assertThrows(ExcelException.class, () -> Excel.loadExcelFile(new File(folder.getRoot(), "none.xlsx").getPath()));
		// The workbook is read back from disk, so the test checks that loadSheet finds the saved
		// sheet by name and raises ExcelException for a name that is not there.
		XSSFWorkbook workbook = Excel.loadExcelFile(save(sheet(new XSSFWorkbook(), "Sheet1", new Object[] {"a"}), folder.newFile("a.xlsx")));
		assertEquals("Sheet1", Excel.loadSheet(workbook, "Sheet1").getSheetName());
		assertThrows(ExcelException.class, () -> Excel.loadSheet(workbook, "Sheet2"));
	}

	@Test
	public void loadTemplateListsEachSheetWithItsFirstRow() throws Exception
	{
		// Each template entry is a sheet name followed by its first row's cell texts. The number 5
		// appears as "5", the empty "notes" sheet gives only its name, and sheet order is kept,
		// including "_raw".
		XSSFWorkbook workbook = sheet(new XSSFWorkbook(), "login", new Object[] {"user", 5}, new Object[] {"ann"});
		String path = save(sheet(sheet(workbook, "notes"), "_raw", new Object[] {"total"}), folder.newFile("template.xlsx"));
		ArrayList<ArrayList<String>> template = Excel.loadTemplate(path);
		assertEquals(Arrays.asList(Arrays.asList("login", "user", "5"), Arrays.asList("notes"), Arrays.asList("_raw", "total")), template);
		assertThrows(ExcelException.class, () -> Excel.loadTemplate(new File(folder.getRoot(), "none.xlsx").getPath()));
	}

	@Test
	public void appendDataToColumnWritesUnderTheLastFilledCell() throws Exception
	{
		XSSFWorkbook workbook = sheet(new XSSFWorkbook(), "Sheet1",
				new Object[] {"user", "score"}, new Object[] {"ann", 1});
		XSSFSheet sheet = workbook.getSheet("Sheet1");
		// With ann in row 1, bob and carl go to rows 2 and 3. The unknown header "nothing" appends
		// nothing and adds no row, so 4 rows remain.
		Excel.appendDataToColumn(workbook, "Sheet1", "user", values("bob", "carl"));
		assertEquals("carl", cell(sheet, 3, 0));
		Excel.appendDataToColumn(workbook, "Sheet1", "nothing", values("x"));
		assertEquals(4, sheet.getPhysicalNumberOfRows());
		// Column -1 starts a new column after the existing ones and returns its index: 2 in Sheet1
		// and 0 in the empty Sheet2. The first value becomes the header, and "7" is stored as the
		// number 7.0. Passing 1 writes under score's last filled cell, row 2.
		assertEquals(2, Excel.appendDataToColumn(workbook, "Sheet1", -1, values("total", "7")));
		assertEquals("total", cell(sheet, 0, 2));
		assertEquals(7.0, cell(sheet, 1, 2));
		Excel.createSheetIfNotExists(workbook, "Sheet2");
		assertEquals(0, Excel.appendDataToColumn(workbook, "Sheet2", -1, values("total", "7")));
		assertEquals(7.0, cell(workbook.getSheet("Sheet2"), 1, 0));
		assertEquals(1, Excel.appendDataToColumn(workbook, "Sheet1", 1, values("2")));
		assertEquals(2.0, cell(sheet, 2, 1));
		// findColumnNumber gives a header's index, or -1 when no header matches. After "2" went
		// into row 2 of score, findEmptyRowInColumn gives 3, the first row below the filled cells.
		assertEquals(1, Excel.findColumnNumber(workbook, "Sheet1", "score"));
		assertEquals(-1, Excel.findColumnNumber(workbook, "Sheet1", "nothing"));
		assertEquals(3, Excel.findEmptyRowInColumn(workbook, sheet.getRow(0).getCell(1)));
	}

	@Test
	public void writeCellStoresNumberTextAsWritten() throws Exception
	{
		XSSFWorkbook workbook = sheet(new XSSFWorkbook(), "Sheet1", new Object[] {"value"});
		XSSFSheet sheet = workbook.getSheet("Sheet1");
		// "1.1" and "12345678901" parse as numbers and become numeric cells; "1.1a" does not
		// parse, so it stays text.
		Excel.appendDataToColumn(workbook, "Sheet1", "value", values("1.1", "12345678901", "1.1a"));
		assertEquals(1.1, cell(sheet, 1, 0));
		assertEquals(12345678901.0, cell(sheet, 2, 0));
		assertEquals("1.1a", cell(sheet, 3, 0));
	}

	@Test
	public void confirmFormulaKeepsTheColumnsFormulas() throws Exception
	{
		XSSFWorkbook workbook = sheet(new XSSFWorkbook(), "Sheet1",
				new Object[] {"a", "sum"}, new Object[] {2, "=A2*2"}, new Object[] {3, 9});
		// confirmFormula on "sum" keeps the formula A2*2, which evaluates to 4.0 with A2 = 2, and
		// the plain 9 below it stays numeric.
		Excel.confirmFormula(workbook, "Sheet1", "sum");
		Cell formula = workbook.getSheet("Sheet1").getRow(1).getCell(1);
		assertEquals("A2*2", formula.getCellFormula());
		assertEquals("4.0", Excel.cellAsString(workbook, formula));
		assertEquals(Cell.CELL_TYPE_NUMERIC, workbook.getSheet("Sheet1").getRow(2).getCell(1).getCellType());
	}

	@Test
	public void createSheetAndRowGoAfterTheExistingOnes() throws Exception
	{
		XSSFWorkbook workbook = sheet(new XSSFWorkbook(), "Sheet1", new Object[] {"a"});
		// Creating row 4 leaves rows 1 to 3 missing. createNewEmptyRow still goes after the last
		// row, giving 5 rather than the first gap. createSheetIfNotExists returns true only when
		// it adds the sheet.
		workbook.getSheet("Sheet1").createRow(4);
		assertTrue(Excel.createSheetIfNotExists(workbook, "Sheet2"));
		assertFalse(Excel.createSheetIfNotExists(workbook, "Sheet1"));
		assertEquals(5, Excel.createNewEmptyRow(workbook, "Sheet1").getRowNum());
	}

	@Test
	public void cellAsStringEvaluatesFormulasAndBlanksBooleans() throws Exception
	{
		// A formula is evaluated to "3.0", a boolean gives an empty string, and text passes
		// through unchanged. handleNumber then strips the ".0" from "3.0".
		XSSFWorkbook workbook = sheet(new XSSFWorkbook(), "Sheet1", new Object[] {"=1+2", true, "text"});
		XSSFSheet sheet = workbook.getSheet("Sheet1");
		assertEquals("3.0", Excel.cellAsString(workbook, sheet.getRow(0).getCell(0)));
		assertEquals("", Excel.cellAsString(workbook, sheet.getRow(0).getCell(1)));
		assertEquals("text", Excel.cellAsString(workbook, sheet.getRow(0).getCell(2)));
		assertEquals("3", Excel.handleNumber("3.0"));
	}
}
