package sina.mobile.tianqitonghd.cache;

/**
 * City entry; equality and hashing go by name only, so two entries with different codes but one
 * name count as the same city.
 */
public final class CityInfo {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o instanceof CityInfo){
			CityInfo city = (CityInfo) o;
			// A null name throws here and in hashCode, so a name must be set before the object is
			// compared or hashed.
			return name.equals(city.name);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
