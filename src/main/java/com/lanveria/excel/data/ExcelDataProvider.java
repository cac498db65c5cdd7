/*
 * Loads the rows of an Excel sheet through Excel.loadData and shapes them into a Tote keyed by run
 * names. loadData chooses between doAsRun, which gives one entry per row, and doAsSet, which
 * merges every row into "run_0". loadExcelData returns null when a name is missing or the load
 * throws, and loadData then returns null as well. The normal parameters default dataAsASet to
 * "false", and the constant parameters default it to "true".
 */
package com.lanveria.excel.data;

import com.lanveria.Tote;
import com.lanveria.data.BasicToteDataProvider;
import com.lanveria.excel.Excel;

public class ExcelDataProvider extends BasicToteDataProvider {

  @Override
  public Tote loadData() {
    Tote information = getOptions();
    Tote dataSet = null;
    String dataFile = (String) information.get("dataFile");
    String dataSheet = (String) information.get("dataSheet");
    // Only the exact string "false" selects per-row mode. Any other value, such as "FALSE",
    // selects set mode.
    String asSet = "" + information.get("dataAsASet", "false");
    Tote[] excelData = loadExcelData(dataFile, dataSheet);
    if (excelData != null) {
      if (asSet.equals("false")) {
        dataSet = doAsRun(excelData);
      } else {
        dataSet = doAsSet(excelData);
      }
    }
    // This is null when no data could be loaded.
    return dataSet;
  }

  public Tote doAsRun(Tote[] excelObjects) {
    Tote dataSet = new Tote();
    // A null array gives an empty Tote rather than an exception.
    for (int iec = 0; excelObjects != null && iec < excelObjects.length; iec++) {
      Tote data = new Tote();
      for (String key : excelObjects[iec].keys()) {
        if (excelObjects[iec].get(key) == null) {
          // A null cell value is only reported and is still added on the next line.
          System.out.println("the generated test object from excel was null");
        }
        data.add(key, excelObjects[iec].get(key));
      }
      // Every row is added under the same literal key "run_*#".
      dataSet.add("run_*#", data);
    }
    return dataSet;
  }

  public Tote doAsSet(Tote[] excelObjects) {
    Tote dataSet = new Tote();
    Tote data = new Tote();
    for (int iec = 0; excelObjects != null && iec < excelObjects.length; iec++) {
      for (String key : excelObjects[iec].keys()) {
        if (excelObjects[iec].get(key) == null) {
          System.out.println("the generated test object from excel was null");
        }
        // The row index is appended to each key, so column "name" in rows 0 and 1 becomes "name0"
        // and "name1". Column "id1" in row 0 and column "id" in row 10 both give "id10".
        data.add(key + iec, excelObjects[iec].get(key));
      }
    }
    dataSet.add("run_0", data);
    return dataSet;
  }

  public Tote[] loadExcelData(String dataFile, String dataSheet) {
    Tote[] excelObjects = null;
    boolean infoMissing = false;
    // Both names are checked before returning, so both warnings can be logged. The default
    // "_notDefined_" is not empty, so it passes this check.
    if (dataFile == null || dataFile.equals("")) {
      infoMissing = true;
      LOG.warn("Warning: no dataFile was specified");
    }
    if (dataSheet == null || dataSheet.equals("")) {
      infoMissing = true;
      LOG.warn("Warning: no dataSheet was specified");
    }
    if (!infoMissing) {
      try {
        excelObjects = Excel.loadData(dataFile, dataSheet);
      } catch (Exception e) {
        // The exception is logged, not rethrown, and null is returned.
        LOG.error("there was a problem generating data from excel: " + e);
      }
    } else {
      LOG.warn("No data was loaded, there was a missing parameter.");
    }
    return excelObjects;
  }

  @Override
  public Tote loadParameters() {
	  Tote params = new Tote();
	  params.add("dataFile", System.getProperty("dataFile", "_notDefined_"));
	  params.add("dataSheet", System.getProperty("dataSheet", "Sheet1"));
      params.add("dataAsASet", System.getProperty("dataAsASet", "false"));
	  return params;
  }


  @Override
  public Tote loadConstantParameters() {
	  Tote params = new Tote();
	  params.add("dataFile", System.getProperty("dataConstantFile", "_notDefined_"));
	  params.add("dataSheet", System.getProperty("dataConstantSheet", "Sheet1"));
      params.add("dataAsASet", System.getProperty("dataConstantAsASet", "true"));
	  return params;
  }

}
