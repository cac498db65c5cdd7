package com.lanveria.excel;

import com.lanveria.Tote;
import com.lanveria.utils.ToteUtils;
import com.lanveria.utils.get.GetFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Excel
{
	/**
	 * The logger is per instance, so the static methods create an Excel only to reach it.
	 */
	public final Logger LOG = LoggerFactory.getLogger(this.getClass());
	/**
	 * This sentinel sheet name, matched with equals, routes loadData and countRows to CSV parsing.
	 */
	protected final static String csvFile = "this is a csv file, so treat it as such.";
	
	public static XSSFWorkbook loadExcelFile(String path) throws ExcelException
	{
		try
		{
			// Get the workbook instance for the xlsx file
			FileInputStream file = new FileInputStream(new File(path));
			// XSSFWorkbook reads only the OOXML .xlsx format.
			XSSFWorkbook workbook = new XSSFWorkbook(file);
			file.close();

			return workbook;
		}
		catch(IOException e)
		{
			throw new ExcelException("There was a problem loading "
					+ "the excel file: " + e.getMessage());
		}
	}
	
	public static XSSFSheet loadSheet(XSSFWorkbook workbook, String sheetName) throws ExcelException
	{
		XSSFSheet sheet = workbook.getSheet(sheetName);
		// A missing sheet is reported as ExcelException instead of being returned as null.
		if (sheet == null)
			throw new ExcelException("Sheet name does not exist in the workbook.");
		
		return sheet;
	}
	
	/**
	 * Loads the data from a csv file into Tote objects (the document
	 * must be formatted such that the first row of a column is the variable name
	 * and the rest of the corresponding column are it's values)
	 *
	 * You can use the same filename for this method as you would for the 
	 * loadData(fileName, sheetName) method
	 * 
	 * @param fileName the name of the csv file (see: loadData(filename, sheetname)
	 * 		if you have a spreadsheet)
	 */
	public static Tote[] loadDataCSV(String fileName) throws ExcelException
	{
		return loadData(fileName, csvFile);
	}
	
	/**
	 * Loads the data from an excel spreadsheet/ csv file into Tote objects
	 * (the document must be formatted such that the first row of a column is the
	 * 	variable name and the rest of the corresponding column are it's values,
	 * 	if the file ends with '.csv' or the sheet name is "this is a csv file, so treat it as such."
	 * 	then it is treated as a csv file. The first line is assumed to be the variable names,)
	 * 	and all the rest of the lines are assumed to be rows to import.
	 * 	The method initially counts the number of rows so that only one array needs to be used.
	 * 
	 * @param fileName the name of the file
	 * @param sheetName the name of the sheet
	 */
	public static Tote[] loadData(String fileName, String sheetName) throws ExcelException
	{
		// The array is sized from the data row count with the header excluded, so both loaders
		// write data row n into data[n-1].
		Tote[] data = new Tote[countRows(fileName, sheetName)];
		String path = ToteUtils.getFilePath(fileName);
		ArrayList<String> variableNames = new ArrayList<String>();
		
		// The sentinel sheet name forces CSV handling even when the file name does not end in
		// ".csv".
		if (fileName.endsWith(".csv") || sheetName.equals(csvFile))
			loadCSV(path, variableNames, data);
		else
			loadXSLT(path, sheetName, variableNames, data);
		
		return data;
	}
	
	/**
	 * Loads the given path to a csv file into a Tote array
	 * 
	 * @param path the path to the csv file
	 * @param variableNames the array list that will get the column headers (the retrieved ones) passed in
	 * @param data the Tote array that will be returned with the data in the csv
	 */
	public static void loadCSV(String path, List<String> variableNames, Tote[] data) throws ExcelException
	{
		String csv = new GetFile().retrieve(path);
		int counter = 0;
		int max = countRowsCsv(csv);
		// Stripping "\r" lets files with Windows line endings split on "\n" alone.
		String[] rows = csv.replace("\r", "").split("\n");
		for (String row : rows)
		{
			// Row 0 is the header, so data rows 1 to max fill data[0] to data[max-1]. For
			// "a,b\n1,2\n3,4\n\n5,6", max is 2, two Totes are loaded and "5,6" is skipped.
			if (counter > max)
				break;
			// This is a plain comma split: quotes are not recognised, and String.split drops
			// trailing empty fields, so "1,2," yields two cells.
			String[] columns = row.split(",");
			int columnCount = 0;
			if (counter > 0)
				data[counter-1] = new Tote();
			for (String cell : columns)
			{
				if (counter == 0)
					variableNames.add(cell);
				else
				{
					//just in case the csv file passed is not formatted properly (this should stop an index out of bounds exception)
					if (columnCount < variableNames.size())
					{
						data[counter - 1].add(variableNames.get(columnCount), cell);
					}
				}
				columnCount++;
			}
			counter++;
		}
	}
	
	/**
	 * Loads the data from an excel spreadsheet into Tote objects
	 * (the document must be formatted such that the first row of a column is the
	 * 	variable name and the rest of the corresponding column are it's values)
	 * 
	 * @param path the path to the excel spreadsheet
	 * @param sheetName the name of the sheet to read data from
	 * @param variableNames the arraylist variable that will have the column headers
	 * 		placed into it when it's returned
	 * @param data the Tote objects that represents each row in the original document
	 */
	public static void loadXSLT(String path, String sheetName, List<String> variableNames, Tote[] data) throws ExcelException
	{
		int columnCount = 0;
		int counter = 0;
		try
		{
			// Get the workbook instance for the xlsx file
			FileInputStream file = new FileInputStream(new File(path));
			XSSFWorkbook workbook = new XSSFWorkbook(file);

			// Get the named sheet from the workbook
			XSSFSheet sheet = workbook.getSheet(sheetName);

			// Iterate through each row of the sheet and populate data Tote objects
			Iterator<Row> rowIterator = sheet.iterator();
			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			// Counter 0 is the header, and the loop stops once data.length data rows are filled.
			// The sheet iterator skips absent rows, so physical gaps leave no holes in data.
			while (rowIterator.hasNext() && counter <= data.length)
			{ 
				String value;
				Row row = rowIterator.next();
				if (counter == 0)
					columnCount = countColumns(row);
				if (counter > 0)
					data[counter-1] = new Tote();
				for (int i = 0; i < columnCount; i++)
				{
					// Blank and missing cells both give "", so every Tote gets every header key.
					Cell cell = row.getCell(i, Row.RETURN_BLANK_AS_NULL);
					value = "";
					if (cell != null)
					{
						CellValue cellValue = evaluator.evaluate(cell);
						switch (cellValue.getCellType())
						{
							// Boolean cells, like error and blank results, load as "".
							case Cell.CELL_TYPE_BOOLEAN:
								break;
							case Cell.CELL_TYPE_NUMERIC:
								// Numbers go through handleNumber, so 3.0 loads as "3" and 3.5 as
								// "3.5".
								value += handleNumber(""+cellValue.getNumberValue());
								break;
							case Cell.CELL_TYPE_STRING:
								byte[] bytes = cellValue.getStringValue().getBytes(Charset.forName("UTF-8"));
								value = new String(bytes, "UTF8");
								break;
						}
					}
					if (counter == 0)
						variableNames.add(value);
					else
						data[counter-1].add(variableNames.get(i), value);
				}
				counter++;
			}
			
			file.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ExcelException("Error loading excel data: " + e);
		}
	}
	
	/**
	 * Loads an excel file as a template
	 * 
	 * @param fullPathToFile - the full path and file name of the file to be
	 * 							loaded
	 * @return one list per sheet, holding the sheet name followed by the
	 * 		values of the sheet's first row
	 */
	public static ArrayList<ArrayList<String>> loadTemplate(String fullPathToFile) throws ExcelException
	{
		ArrayList<ArrayList<String>> template = new ArrayList<ArrayList<String>>();
		try
		{
			// Get the workbook instance for the xlsx file
			FileInputStream file = new FileInputStream(new File(fullPathToFile));
			XSSFWorkbook workbook = new XSSFWorkbook(file);
			int numberOfSheets = workbook.getNumberOfSheets();
			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			for (int i = 0; i < numberOfSheets; i++)
			{
				template.add(new ArrayList<String>());
				template.get(i).add(workbook.getSheetName(i));
				XSSFSheet sheet = workbook.getSheet(template.get(i).get(0));
				// Only the first physical row is read, so each list is the sheet name followed by
				// that row's values, in sheet order. An empty sheet gives the sheet name alone.
				if (!sheet.iterator().hasNext())
					continue;
				Row row = sheet.iterator().next();
				
				int columns = countColumns(row);
				for (int c = 0; c < columns; c++)
				{
					Cell cell = row.getCell(c, Row.RETURN_BLANK_AS_NULL);
					String value = "";
					if (cell != null)
					{
						CellValue cellValue = evaluator.evaluate(cell);
						switch (cellValue.getCellType())
						{
							case Cell.CELL_TYPE_BOOLEAN:
								break;
							case Cell.CELL_TYPE_NUMERIC:
								value += handleNumber(""+cellValue.getNumberValue());
								break;
							case Cell.CELL_TYPE_STRING:
								byte[] bytes = cellValue.getStringValue().getBytes(Charset.forName("UTF-8"));
								value = new String(bytes, "UTF8");
								break;
						}
					}
					template.get(i).add(value);
				}
			}
			
			file.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ExcelException("Error loading the excel template: " + e);
		}

		return template;
	}
	
	/**
	 * Turns the string form of a double into a plain number string, expanding
	 * scientific notation and dropping a trailing ".0"
	 */
	public static String handleNumber(String number)
	{
		if (number == null) return "";
		// This splits on a literal dot, so text without one, such as "NaN" or "Infinity", is
		// returned unchanged.
		String[] numbers = number.split("\\.");
		if (numbers.length < 2)
			return number;
		String[] scientificNotation = numbers[1].split("E");
		String sn = scientificNotation[0];
		if (scientificNotation.length > 1)
		{
			// Input is Double.toString output, and a positive exponent moves the point right.
			// "1.2345E2" gives sn "2345" and i = 2, so sn becomes "23.45" and the result is
			// "123.45". "1.0E10" pads sn to ten zeros, giving "10000000000". A negative exponent
			// moves it left: "1.5E-5" gives "0.000015".
			int i = Integer.parseInt(scientificNotation[1]);
			if (i < 0)
				return new BigDecimal(number).stripTrailingZeros().toPlainString();
			while (i > sn.length())
				sn = sn + 0;
			sn = sn.substring(0, i) + (sn.length() > i ? "." + sn.substring(i) : "");
		} else
		{
			//keep the decimal part if it has more than one digit or is not zero
			if (sn.length() > 1 || Integer.parseInt(sn) > 0)
				sn = "." + sn;// else the value was just "0" (basically no decimal found) skip adding the ".";
		}
		// 42 is only a nonzero placeholder. Check becomes 0 just when sn is all zeros with no
		// point, and the fraction is then dropped only if the original fraction had one digit, so
		// "3.0" returns "3" while "1.0E10" keeps its zeros. BigDecimal reads digit runs of any
		// length, such as the "5000000000" of "1.5E10".
		int check = 42;
		if (!sn.contains("."))
			check = new BigDecimal(sn).signum();
		if (check == 0 && numbers[1].length() < 2)
			return numbers[0];
		else
			return numbers[0] + sn;
	}
	
	/**
	 * Counts the number of columns for the given row
	 * @param row the row to count the columns of
	 * @return the number of columns
	 */
	public static int countColumns(Row row)
	{
		Iterator<Cell> cellIterator = row.cellIterator();
		int variableCounter = 0;
		// Cells come in column order, so this is the last cell's index plus one and a missing
		// cell between named columns is counted too.
		while (cellIterator.hasNext())
		{
			variableCounter = cellIterator.next().getColumnIndex() + 1;
		}
		return variableCounter;
	}
	
	/**
	 * Counts the number of rows with data in them for the specified sheet
	 * 
	 * @param fileName the name of the file
	 * @param sheetName the name of the sheet within the file
	 * @return the number of rows with content in them
	 */
	public static int countRows(String fileName, String sheetName) throws ExcelException
	{
		int counter = -1;
		String path = ToteUtils.getFilePath(fileName);
		try
		{
			System.out.println("trying to open: " + path);
			File fileCheck = new File(path);
			System.out.println("the file " + (fileCheck.isFile() ? "does exist" : "does NOT exist"));
			FileInputStream file = new FileInputStream(fileCheck);
			// The file is opened before the branch, so a missing file fails here for CSV too.
			if (fileName.endsWith(".csv") || sheetName.equals(csvFile))
			{
				String csv = new GetFile().retrieve(path);
				counter = countRowsCsv(csv);
			}
			else
			{
				XSSFWorkbook workbook = new XSSFWorkbook(file);
	
				// Get the named sheet from the workbook
				XSSFSheet sheet = workbook.getSheet(sheetName);
				if (sheet == null)
					throw new ExcelException("Error counting excel data, the sheet could not be found: " + sheetName);
				counter = countRows(sheet);
			}
			file.close();
		}
		catch(ExcelException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ExcelException("Error counting rows: " + e);
		}
		return counter;
	}
	
	/**
	 * Counts the number of data rows in the given csv content, stopping at the
	 * first empty line (the header row is not counted)
	 * 
	 * @param csv the content of the csv file
	 * @return the number of rows with content in them
	 */
	public static int countRowsCsv(String csv) throws ExcelException
	{
		// The count starts at -1 to exclude the header, so "a\n1\n2" gives 2 and a header-only
		// file gives 0.
		int counter = -1;
		if (csv == null || csv.isEmpty())
			throw new ExcelException("CSV: The csv file was null or empty.");
		String[] rows = csv.replace("\r", "").split("\n");// includes header row
		for (String row : rows)
		{
			// String.split drops trailing empty strings, so only an empty line between rows ends
			// the count, not a final newline.
			if (row.isEmpty())
				break;
			counter++;
		}
		return counter;
	}
	
	/**
	 * Counts the number of rows with data in them for the specified sheet
	 * 
	 * @param sheet the sheet within the file
	 * @return the number of rows with data in them
	 */
	public static int countRows(XSSFSheet sheet) throws ExcelException
	{
		// The count starts at -1 so the header row is excluded: a header plus three data rows
		// gives 3.
		int counter = -1;
		try
		{
			// Iterate through each row of the sheet
			Iterator<Row> rowIterator = sheet.iterator();
			boolean noCellData = false;
			while (rowIterator.hasNext() && !noCellData)
			{ 
				Row row = rowIterator.next();
				Iterator<Cell> cellIterator = row.cellIterator();
				noCellData = true;
				while (cellIterator.hasNext() && noCellData)
				{
					Cell cell = cellIterator.next();
					// Only numeric, string and formula cells count as data. A row of booleans,
					// blanks or errors ends the count.
					switch (cell.getCellType())
					{
						case Cell.CELL_TYPE_NUMERIC:
							noCellData = false;
							break;
						case Cell.CELL_TYPE_STRING:
							noCellData = false;
							break;
						case Cell.CELL_TYPE_FORMULA:
							noCellData = false;
							break;
					}
				}
				if (!noCellData)//counting stops at the first row without data
					counter++;
			}
			// A header-only sheet gives 0 and is accepted; only a sheet with no row of data at all
			// throws.
			if (counter < 0)//counter will be -1 if nothing was found (after calling 'counter++' on it)
				throw new ExcelException("Excel: countRows: No Rows counted, this is either because the type of data in the cells is not supported or there is no data in the specified sheet.");
		}
		catch(ExcelException e) 
		{
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return counter;
	}
	
	/**
	 * This method just scans down the length of a 'column' and saves each cell as a formula.
	 * Use this to make a column pick up a formula that was added to it at row 1, but is now 
	 * not saving the formula that was added.
	 * Examples: Name concat and min/avg/max calculations 
	 * 
	 * @param workbook - the current workbook
	 * @param sheetName - the sheet name
	 * @param column - the column name; the column is searched for based on it's name at row 1
	 * @throws ExcelException
	 */
	public static void confirmFormula(XSSFWorkbook workbook, String sheetName, String column) throws ExcelException
	{
		Excel excel = new Excel();
		try
		{
			XSSFSheet sheet = workbook.getSheet(sheetName);
			Iterator<Row> rowIterator = sheet.iterator();
			Row row = rowIterator.next();
			Iterator<Cell> cellIterator = row.cellIterator();
			Cell cell = null;
			boolean columnFound = false;
			// The header is the sheet's first physical row and is compared through cellAsString,
			// so numeric headers must be given in their "5.0" form.
			while (cellIterator.hasNext() && !columnFound)
			{ 
				cell = cellIterator.next();
				String cellValue = cellAsString(workbook, cell);
				if (cellValue.equals(column))
					columnFound = true;
			}
			// If no header matches, nothing is changed and no exception is thrown.
			if (columnFound)
			{
				int columnNumber = cell.getColumnIndex();
				int rowIndex = findEmptyRowInColumn(workbook, cell);
				// Row 0 is the header. Rows 1 through the first empty row are visited, and missing
				// rows are created along the way.
				for(int ri = 1; ri <= rowIndex; ri++)
				{
					XSSFRow row1 = sheet.getRow(ri);
					if (row1 == null)
					{
						row1 = sheet.createRow(ri);
					}
					Cell tempCell = row1.getCell(columnNumber);
					if (tempCell != null)
					{
						try
						{
							// Setting a cell's own formula text rewrites it as a formula. Cells
							// without a formula throw from getCellFormula and are skipped.
							tempCell.setCellFormula(tempCell.getCellFormula());
						}
						catch(Exception | Error ee)
						{
							excel.LOG.debug("value in cell was not a formula.");
						}
					}
				}
			}
		}
		catch(Exception | Error e)
		{
			excel.LOG.error("Appending cell data", e);
			throw new ExcelException("Exception: Appending data to a column: " + e);
		}
	}

	/**
	 * This method will attempt to append the data to the first empty cell in the
	 * specified column in the specified sheet of the current workbook
	 * 
	 * @param workbook - the current workbook
	 * @param sheetName - the sheet name
	 * @param column - the column name; the column is searched for based on it's name at row 1
	 * @param data - the values to write down the column, in the map's iteration order
	 * @throws ExcelException if there is a problem with the excel method
	 */
	public static void appendDataToColumn(XSSFWorkbook workbook, String sheetName, String column, Map<String, Object> data) throws ExcelException
	{
		Excel excel = new Excel();
		try
		{
			XSSFSheet sheet = workbook.getSheet(sheetName);
			Iterator<Row> rowIterator = sheet.iterator();
			Row row = rowIterator.next();
			Iterator<Cell> cellIterator = row.cellIterator();
			Cell cell = null;
			boolean columnFound = false;
			while (cellIterator.hasNext() && !columnFound)
			{ 
				cell = cellIterator.next();
				String cellValue = cellAsString(workbook, cell);
				if (cellValue.equals(column))
					columnFound = true;
			}
			// An unknown column name writes nothing and raises nothing.
			if (columnFound)
			{
				int columnNumber = cell.getColumnIndex();
				// Writing starts at the first empty cell at or below the header, so values go
				// under the last cell of the filled run.
				writeCell(workbook, sheet, cell, columnNumber, data);
			}
		}
		catch(Exception | Error e)
		{
			excel.LOG.error("Appending cell data", e);
			throw new ExcelException("Exception: Appending data to a column: " + e);
		}
	}

	/**
	 * Attempts to identify the given column number
	 * 
	 * @param workbook - the workbook to get the column from
	 * @param sheetName - the sheet name
	 * @param column - the column name (first row)
	 * @return the column number if found or -1 if not found
	 * @throws ExcelException if there is a problem with the excel method
	 */
	public static int findColumnNumber(XSSFWorkbook workbook, String sheetName, String column) throws ExcelException
	{
		int columnNumber = -1;
		XSSFSheet sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIterator = sheet.iterator();
		Row row = rowIterator.next();
		Iterator<Cell> cellIterator = row.cellIterator();
		Cell cell = null;
		boolean columnFound = false;
		while (cellIterator.hasNext() && !columnFound)
		{ 
			cell = cellIterator.next();
			String cellValue = cellAsString(workbook, cell);
			if (cellValue.equals(column))
				columnFound = true;
		}
		if (columnFound)
			columnNumber = cell.getColumnIndex();
		
		return columnNumber; 
	}

	/**
	 * This method will attempt to append the data to the first empty cell in the
	 * specified column in the specified sheet of the current workbook
	 * 
	 * @param workbook - the current workbook
	 * @param sheetName - the sheet name
	 * @param column - the column number; a negative number appends after the last column
	 * @param data - the values to write down the column, in the map's iteration order
	 * @return the column number the data was written to
	 * @throws ExcelException if there is a problem with the excel method
	 */
	public static int appendDataToColumn(XSSFWorkbook workbook, String sheetName, int column, Map<String, Object> data) throws ExcelException
	{
		Excel excel = new Excel();
		int columnNumber = column;
		try
		{
			Row row;
			XSSFSheet sheet = workbook.getSheet(sheetName);
			XSSFRow tempRow = sheet.getRow(0);
			if (tempRow == null)
			{
				tempRow = sheet.createRow(0);
			}
	        row = tempRow;
	        //Use the column after the last one
			if (columnNumber < 0)
				columnNumber = Math.max(row.getLastCellNum(), 0);// -1 when the row has no cells
	        Cell cell = row.getCell(columnNumber);
	        if (cell != null)
	        {
				// The search starts at the header cell and returns the first row below it whose
				// cell is missing, blank or boolean.
				int rowNumber = Excel.findEmptyRowInColumn(workbook, cell);
				if (rowNumber != row.getRowNum())
				{
					tempRow = sheet.getRow(rowNumber);
					if (tempRow == null)
					{
						tempRow = sheet.createRow(rowNumber);
						excel.LOG.debug("had to create a row before adding: " + data);
					}
					row = tempRow;
				}
	        }
			// When row 0 has no cell in this column, row stays row 0, so the first map value is
			// written as the column's header.
			appendToColInRow(workbook, sheetName, row, columnNumber, data);
			
			return columnNumber;
		}
		catch(Exception | Error e)
		{
			excel.LOG.error("Appending cell data", e);
			throw new ExcelException("Exception: Appending data to a column: " + e);
		}
	}

	/**
	 * Used to add data to a cell in the same row or create it in the same row
	 * 
	 * @param workbook - the workbook the data is to be saved in
	 * @param sheetName - the name of the sheet the row is in
	 * @param row - the row to append the data to
	 * @param columnNumber - the number of the column to add the data to
	 * @param data - this is the variable name to value map of data to be added 
	 * @throws ExcelException - if there is a problem
	 */
	public static void appendToColInRow(XSSFWorkbook workbook, String sheetName, Row row, int columnNumber, Map<String, Object> data) throws ExcelException
   	{
		Cell cell = row.getCell(columnNumber);
		Excel excel = new Excel();
		XSSFSheet sheet = workbook.getSheet(sheetName);
		if (cell == null)
		{
			excel.LOG.debug("cell was null, creating it in the row("+row.getRowNum()+"): " + data);
			// A newly created cell is blank, so writeCell's search starts and stops at this row
			// and the first value lands exactly here.
			cell = row.createCell(columnNumber);
		}
		writeCell(workbook, sheet, cell, columnNumber, data);
   	}

	/**
	 * This method does the actual writing down the given column
	 * 
	 * @param workbook - the workbook to append the data to
	 * @param sheet - the sheet to append the data to
	 * @param cell - the cell whose column is searched for the first empty row
	 * @param columnNumber - the number of the column to add the data to
	 * @param data - the map of data to add.  The first map value goes in the 
	 * 		first empty cell of the column and the rest incrementally down the column
	 * 		for the size of the map passed in 
	 * @return the row index after the last written value
	 * @throws ExcelException if there is a problem
	 */
	public static int writeCell(XSSFWorkbook workbook, XSSFSheet sheet, Cell cell, int columnNumber, Map<String, Object> data) throws ExcelException
	{
		// Only the starting row is searched. Later values go to consecutive rows even if those
		// cells already hold data.
		int rowIndex = findEmptyRowInColumn(workbook, cell);
		// Rows follow the map's key iteration order. Only the values are written, never the keys.
		for (String key : data.keySet())
		{
			XSSFRow row = sheet.getRow(rowIndex);
			if (row == null)
			{
				row = sheet.createRow(rowIndex);
			}
			Cell tempCell = row.getCell(columnNumber);
			if (tempCell == null)
			{
				tempCell = row.createCell(columnNumber);
			}
			//now try and parse the data as a number
			String value = data.get(key) + "";
			try
			{
				// Double is tried first and accepts plain integer text as well. Long is tried only
				// when Double fails, and text that neither accepts is stored as a string.
				tempCell.setCellValue(Double.parseDouble(value));
			}
			catch(Exception | Error e)
			{
				try
				{
					tempCell.setCellValue(Long.parseLong(value));
				}
				catch(Exception | Error e1)
				{
					tempCell.setCellValue(value);
					
				}
			}
			rowIndex++;
		}
		
		return rowIndex;
	}
	
	/**
	 * Creates the sheet if it does not already exist
	 * 
	 * @param workbook - the open workbook, such as one retrieved
	 * 		through the loadExcelFile method
	 * @param sheet - the name of the sheet
	 * @return true if the sheet was created and false if not (assuming a false
	 * 		is returned the sheet should already exist - a runtime exception 
	 * 		will be thrown if there is a problem creating the sheet)
	 */
	public static boolean createSheetIfNotExists(XSSFWorkbook workbook, String sheet)
	{
		boolean created = false;
		XSSFSheet xssfSheet = workbook.getSheet(sheet);
		if (xssfSheet == null)
		{
			workbook.createSheet(sheet);
			created = true;
		}
		
		return created;
	}

	/**
	 * Creates a new empty row on the end of the excel document within the specified sheet
	 * 
	 * @param workbook - the workbook to make the new row in
	 * @param name - the name of the sheet to add the row to
	 * @return the new row
	 */
	public static Row createNewEmptyRow(XSSFWorkbook workbook, String name)
	{
		Sheet sheet = workbook.getSheet(name);
		// The new row goes one past the last existing row index, after any gaps.
		return sheet.createRow(sheet.getLastRowNum() + 1);
	}
	
	/**
	 * Finds the next empty row in the specified column
	 * 
	 * @param workbook - the workbook the cell is in
	 * @param cell - the current cell, the search starts at this cell's row within its column
	 * @return the index of the first empty row within the column the given cell was in
	 * 		(0 if the cell is null)
	 * @throws ExcelException if there is a problem using the excel methods
	 */
	public static int findEmptyRowInColumn(XSSFWorkbook workbook, Cell cell) throws ExcelException
	{
		// A null cell returns row 0.
		int rowId = 0;
		if (cell != null)
		{
			try
			{
				rowId = cell.getRowIndex();
				int columnId = cell.getColumnIndex();
				Sheet sheet = cell.getSheet();
				Cell tempCell = sheet.getRow(rowId).getCell(columnId);
				String tempCellValue = cellAsString(workbook, tempCell);
				// The search starts at the given cell itself, so an empty starting cell returns
				// its own row. Missing rows and missing cells count as empty, and so do boolean
				// cells, because cellAsString turns them into "".
				while (tempCellValue != null && !tempCellValue.equals(""))
				{
					rowId++;
					tempCellValue = "";
					Row row = sheet.getRow(rowId);
					if (row != null)
					{
						tempCell = row.getCell(columnId);
						if (tempCell != null)
							tempCellValue = Excel.cellAsString(workbook, tempCell);
					}
				}
			}
			catch(Exception | Error e)
			{
				String additional = "";
				if (cell == null)
					additional += "The given cell was null.\n";
				throw new ExcelException("Exception: Finding the empty row for a column: " + additional + e);
			}
		}
		
		return rowId;
	}

	/**
	 * Returns the cells value as a string (formulas are evaluated, booleans
	 * 	give an empty string)
	 * 
	 * @param workbook - the workbook the cell is in
	 * @param cell - the cell
	 * @return the cells value (as a string)
	 * @throws ExcelException if there is a problem reading the cell
	 */
	public static String cellAsString(XSSFWorkbook workbook, Cell cell) throws ExcelException
	{
		Excel excel = new Excel();
		String value = "";
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		try
		{
			if (cell != null)
			{
				CellValue cellValue = null;
				
				try
				{
					// evaluate returns null for a blank cell, which leaves value as "".
					cellValue = evaluator.evaluate(cell);
				}
				catch(Exception | Error e)
				{
					//mark non-blank cells that the evaluator could not process
					switch (cell.getCellType())
					{
						case Cell.CELL_TYPE_BOOLEAN:
						case Cell.CELL_TYPE_NUMERIC:
						case Cell.CELL_TYPE_STRING:
						case Cell.CELL_TYPE_FORMULA:
						case Cell.CELL_TYPE_ERROR:
							// The marker keeps cells that could not be evaluated non-empty, so
							// findEmptyRowInColumn does not treat them as free rows.
							value += "_not empty_but_error_processing_cell_";
							break;
					}
				}
				
				if (cellValue != null)
				{
					switch (cellValue.getCellType())
					{
						case Cell.CELL_TYPE_BOOLEAN:
							//booleans are left as an empty string
							break;
						case Cell.CELL_TYPE_NUMERIC:
							// Numbers are appended in Double form such as "5.0", not through
							// handleNumber, so a numeric header 5 matches the column name "5.0",
							// not "5".
							value += cellValue.getNumberValue();
							break;
						case Cell.CELL_TYPE_STRING:
							byte[] bytes = cellValue.getStringValue().getBytes(Charset.forName("UTF-8"));
							value = new String(bytes, "UTF8");
							break;
					}
				}
			}
			
			return value;
		}
		catch(Exception | Error e)
		{
			excel.LOG.error("Getting cell as string", e);
			throw new ExcelException("Failed: Getting cell as a string: " + e);
		}
	}
}
