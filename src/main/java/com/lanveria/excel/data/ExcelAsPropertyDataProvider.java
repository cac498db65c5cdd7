/*
 * Reads one Excel sheet and returns all its rows merged into a single run under "run_0", so the
 * sheet behaves like one property set. loadData takes the file and sheet names from getOptions(),
 * which the two parameter methods fill from system properties with defaults "_notDefined_" and
 * "Sheet1". The rows are merged by ExcelDataProvider.doAsSet, which adds each row index to its
 * column keys.
 */
package com.lanveria.excel.data;

import com.lanveria.Tote;
import com.lanveria.data.BasicToteDataProvider;
import com.lanveria.utils.ToteUtils;

public class ExcelAsPropertyDataProvider extends BasicToteDataProvider {

	@Override
	public Tote loadData() {
		ExcelDataProvider excel = new ExcelDataProvider();
		Tote information = getOptions(); 
		Tote dataSet = null;
		String dataFile = (String) information.get("dataFile");
		String dataSheet =  (String) information.get("dataSheet");
		// The file name is resolved through ToteUtils.getFilePath with an empty base, unlike
		// ExcelDataProvider.loadData, which passes dataFile as given.
		Tote[] excelData = excel.loadExcelData(ToteUtils.getFilePath("", dataFile), dataSheet);
		LOG.debug("loading data from excel as a property file: " + dataFile + " : " + dataSheet);
		if(excelData != null) {
			LOG.debug("excel data was not null");
			dataSet = excel.doAsSet(excelData);
			// The instanceof check also covers a missing "run_0". When it fails, the doAsSet
			// result is kept and is nested under "run_0" a second time below.
			if(dataSet.get("run_0") instanceof Tote) {
				dataSet = ((Tote) dataSet.get("run_0")).filterKeyValuePair("");
			}
		}	
		// If loading failed, the returned Tote holds null under "run_0".
		return new Tote().add("run_0", dataSet);
	}

	@Override
	public Tote loadParameters() {
		  Tote params = new Tote();
		  params.add("dataFile", System.getProperty("dataFile", "_notDefined_"));
		  params.add("dataSheet", System.getProperty("dataSheet", "Sheet1"));
		  return params;
	  }

	  @Override
	  public Tote loadConstantParameters() {
		  Tote params = new Tote();
		  params.add("dataFile", System.getProperty("dataConstantFile", "_notDefined_"));
		  params.add("dataSheet", System.getProperty("dataConstantSheet", "Sheet1"));
		  return params;
	  }

}
