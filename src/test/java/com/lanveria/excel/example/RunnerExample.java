package com.lanveria.excel.example;

import com.lanveria.Tote;
import com.lanveria.excel.data.ExcelAsPropertyDataProvider;
import com.lanveria.excel.data.ExcelDataProvider;
import com.lanveria.excel.report.ExcelReporter;

/**
 * Plays the test runner's part, and no more: per-run data, constant data, properties and a
 * report, from the files named by the system properties dataFile, dataSheet, dataConstantFile,
 * dataConstantSheet and template (see the README).
 */
public class RunnerExample
{
	public static void main(String[] args)
	{
		ExcelDataProvider provider = new ExcelDataProvider();
		Tote runs = provider.loadData();
		if (runs != null)
			for (String run : runs.keys())
				System.out.println(run + ": " + runs.get(run));
		provider.setOptions(provider.loadConstantParameters());
		Tote set = provider.loadData();
		System.out.println("set: " + set);

		ExcelAsPropertyDataProvider properties = new ExcelAsPropertyDataProvider();
		properties.setOptions(properties.loadConstantParameters());
		System.out.println("properties: " + properties.loadData());

		Tote data = set == null ? new Tote() : (Tote) set.get("run_0");
		data.add("Scenario", "example");
		System.out.println("report: " + new ExcelReporter().generateReport(data, System.getProperty("template", "report.xlsx")));
	}
}
