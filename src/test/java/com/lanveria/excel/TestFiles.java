/*
 * Writes each Object[] as one row, starting at column 0. save writes the workbook to the given
 * file and returns its path for the loaders under test. Sheets are added in call order, so nested
 * sheet calls put several sheets in one workbook.
 */
package com.lanveria.excel;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Makes the tests' .xlsx inputs: null leaves no cell, text starting with "=" is a formula.
 */
public class TestFiles
{
	/**
	 * Numbers of any type become doubles, so 3 is stored as 3.0 and 15000000000L as 1.5E10, and
	 * booleans stay booleans. Any other non-null value becomes a string cell, or a formula with
	 * the leading "=" removed.
	 */
	public static XSSFWorkbook sheet(XSSFWorkbook workbook, String name, Object[]... rows)
	{
		XSSFSheet sheet = workbook.createSheet(name);
		for (int r = 0; r < rows.length; r++)
		{
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
			{
				Object value = rows[r][c];
				if (value instanceof Number)
					row.createCell(c).setCellValue(((Number) value).doubleValue());
				else if (value instanceof Boolean)
					row.createCell(c).setCellValue((Boolean) value);
				else if (value != null && value.toString().startsWith("="))
					row.createCell(c).setCellFormula(value.toString().substring(1));
				else if (value != null)
					row.createCell(c, Cell.CELL_TYPE_STRING).setCellValue(value.toString());
			}
		}
		return workbook;
	}

	public static String save(XSSFWorkbook workbook, File file) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();
		return file.getPath();
	}
}
