package com.lanveria.report;

import com.lanveria.Tote;

public interface ToteReporter
{
	/**
	 * Writes the data into a report made from the template
	 * 
	 * @return the report's path
	 */
	String generateReport(Tote data, String template);
}
