/*
 * Holds the package name, label, version and priority of one app entry. compareTo orders entries
 * by descending priority, so sorting a list puts the highest priority first.
 */
package sina.mobile.tianqitonghd.cache;

public final class AppInfo implements Comparable {

	private String packageName;
	private String shortName;
	private String label;
	private String versionName;
	private int versionCode = 0;
	private int priority = 0;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * Takes the text after the last dot, so "com.a.b" gives "b". With no dot, a null shortName
	 * falls back to label. The method returns null when the result equals packageName, and
	 * packageName must be set or this throws.
	 */
	public String getShortName() {
		if (packageName.indexOf(".") != -1) {
			shortName = packageName
					.substring(packageName.lastIndexOf(".") + 1);
		}
		if (shortName == null)
			shortName = label;
		return shortName.equals(packageName) ? null : shortName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return null;
	}

	@Override
	public int compareTo(Object another) {
		AppInfo app = (AppInfo) another;
		if (priority > app.priority) {
			return -1;
		} else if (priority == app.priority) {
			return 0;
		}
		return 1;
	}

	public int getPriority() {
		return priority;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Text before the first dot, so "com.a.b" gives "com". A name with no dot comes back whole.
	 */
	public String getRootPackage() {
		if (packageName.indexOf(".") != -1) {
			return packageName.substring(0, packageName.indexOf("."));
		}
		return packageName;
	}
}
