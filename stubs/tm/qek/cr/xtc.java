package tm.qek.cr;

import android.app.Activity;

/**
 * Stand-in for an outside helper that this project does not hold; Fuse shows it on start. It does
 * nothing.
 */
public class xtc
{
	public static void show( Activity activity)
	{
	}
}
