/*
 * Fills a copy of an xlsx template with values from a Tote and returns the path of that copy.
 * template() resolves the template path and builds the report path under user.dir/test-output from
 * the template file name and the data's "Scenario" value. data() must therefore be called first,
 * and generateReport keeps that order. generate copies the template and reads its layout with
 * Excel.loadTemplate, taking each sheet's first entry as the page name and the rest as column
 * specs. It then filters the data by page and column, appends the values, and writes the workbook
 * back to the same file.
 */
package com.lanveria.excel.report;

import com.lanveria.Tote;
import com.lanveria.excel.Excel;
import com.lanveria.report.ToteReporter;
import com.lanveria.utils.ToteUtils;
import com.lanveria.utils.files.copy.Copy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelReporter implements ToteReporter {
  /**
   * This state is set by data() and template() and read by generate().
   */
  Tote data;
  String template, reportPath;
  private final Logger LOG = LoggerFactory.getLogger(getClass());

  @Override
  public String generateReport(Tote theData, String template) {
    data(theData);
    template(template);
    return generate(false);
  }

  public String generateReport(Tote theData, String template, boolean append) {
    data(theData);
    template(template);
    return generate(append);
  }

  public String generate(boolean append) {
    try {
      // The template is copied to reportPath before anything is read, with the append flag passed
      // negated.
      new Copy().file(this.template).to(reportPath, !append);
      // The layout is read from the copy, not from the original template.
      ArrayList<ArrayList<String>> template = Excel.loadTemplate(reportPath);
      FileInputStream file = new FileInputStream(new File(reportPath));

      XSSFWorkbook report = new XSSFWorkbook(file);
      for (ArrayList<String> sheet : template) {
        String page = sheet.get(0);
        Tote dataPageFiltered = new Tote();
        // A "_raw" sheet receives a copy of all the data. Any other page is narrowed to the
        // entries filtered by its page name.
        if (page.equals("_raw")) {
          data.copyObjects(dataPageFiltered);
        } else if (page.contains("_calculations")) {
          // A calculations sheet gets no data: only its formulas are confirmed.
          dataPageFiltered = new Tote();
        } else {
          dataPageFiltered = data.filter(page);
        }
        for (int i = 1; i < sheet.size(); i++) {
          String column = sheet.get(i);
          Excel.confirmFormula(report, page, column);
          // Each ":"-separated part narrows the data further, so the spec "a:b" gives
          // dataPageFiltered.filter("a").filter("b").
          String[] columnFilter = column.split(":");
          Tote columnData = dataPageFiltered;
          for (String aColumnFilter : columnFilter) {
            columnData = columnData.filter(aColumnFilter);
          }
          Excel.appendDataToColumn(report, page, column, columnData.getObjects());
        }
      }
      // The input stream is closed before the same file is opened for writing.
      file.close();
      FileOutputStream outFile = new FileOutputStream(new File(reportPath));
      report.write(outFile);
      outFile.close();
      report.close();
    } catch (Exception | Error e) {
      // Errors are logged, not thrown, and reportPath is still returned.
      LOG.error("Excel Report Failed", e);
    }
    return reportPath;
  }

  public ExcelReporter data(Tote data) {
    this.data = data;
    return this;
  }

  public ExcelReporter template(String template) {
    template = ToteUtils.getFilePath("", template);
    LOG.debug("excel report template: " + template);
    // The path must use "/" and contain ".xlsx". If ".xlsx" is absent, lastXLSX is -1 and the
    // substring below throws.
    int lastSlash = template.lastIndexOf("/");
    int lastXLSX = template.lastIndexOf(".xlsx");
    this.template = template;
    // When there is no data or no "Scenario" value, System.nanoTime() is used instead. For
    // example, a template ".../Summary.xlsx" with the Scenario "Login test" gives user.dir +
    // "/test-output/Summary_Login_test.xlsx".
    String scenario = "" + (data != null ? data.get("Scenario", System.nanoTime()) : System.nanoTime());
    scenario = scenario.replace(" ", "_");
    String reportFileName = template.substring(lastSlash + 1, lastXLSX);
    reportPath = "/test-output/" + reportFileName + "_" + scenario + ".xlsx";
    reportPath = System.getProperty("user.dir") + reportPath;
    LOG.debug("report file: " + reportPath);
    return this;
  }
}
