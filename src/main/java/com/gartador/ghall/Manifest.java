package com.gartador.ghall;

/**
 * Permission names declared by the application.
 */
public final class Manifest {
	/**
	 * The nested class name is lowercase so references read as Manifest.permission.X, matching the
	 * Android platform's own constant class.
	 */
	public static final class permission {
		/**
		 * Each value must be the exact platform permission string, or checks against it will not
		 * match.
		 */
		public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

		/**
		 * Allows applications to change the low level configuration of the
		 * phone such as the language or the locale.
		 */
		public static final String CHANGE_CONFIGURATION = "android.permission.CHANGE_CONFIGURATION";

		/**
		 * Allows applications to read or write the system settings.
		 */
		public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";

		/**
		 * Allows applications to get information about the currently or recently
		 * running tasks: a thumbnail representation of the tasks, what
		 * activities are running in it, etc.
		 */
		public static final String GET_TASKS = "android.permission.GET_TASKS";

		/**
		 * Allows an application to collect battery statistics
		 */
		public static final String BATTERY_STATS = "android.permission.BATTERY_STATS";

		/**
		 * Allows mounting and unmounting file systems for removable storage.
		 */
		public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
	}
}
