package ysd.lhy.lym.rsqx.gvwu;

import android.app.Activity;

/**
 * Stand-in for an outside helper that this project does not hold; Fuse shows it on start. It does
 * nothing.
 */
public class bhr
{
	public static void show( Activity activity)
	{
	}
}
