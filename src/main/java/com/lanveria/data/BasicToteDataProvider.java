package com.lanveria.data;

import com.lanveria.Tote;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of the data providers. A runner loads per-run data with loadData(), and constant
 * data with setOptions(loadConstantParameters()) and then loadData().
 */
public abstract class BasicToteDataProvider
{
	protected final Logger LOG = LoggerFactory.getLogger(getClass());
	private Tote options;

	public abstract Tote loadData();

	public abstract Tote loadParameters();

	public abstract Tote loadConstantParameters();

	/**
	 * @return the options given to setOptions, else loadParameters()
	 */
	public Tote getOptions()
	{
		return options != null ? options : loadParameters();
	}

	public void setOptions(Tote options)
	{
		this.options = options;
	}
}
