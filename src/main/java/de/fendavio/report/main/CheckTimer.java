/*
 * Timer task that reruns the license check and calls onEnable or onDisable only when validity
 * changes, tracked by api.plugin.
 */
package de.fendavio.report.main;

import java.util.TimerTask;

class CheckTimer extends TimerTask
{

	ChunkAPI api;

	public CheckTimer(ChunkAPI api)
	{
		this.api = api;
	}

	public void run()
	{
		if (api.checkValidate())
		{
			if (!api.plugin)
			{
				api.plugin = true;
				api.onEnable();
			}
		}
		else if (api.plugin)
		{
			api.plugin = false;
			api.onDisable();

		}

	}

}
