package sina.mobile.tianqitonghd.cache;

/**
 * City entry; equality and hashing go by code only, so two entries with different names but one
 * code count as the same city.
 */
public final class CityInfo {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o instanceof CityInfo){
			CityInfo city = (CityInfo) o;
			// A null code throws here and in hashCode, so a code must be set before the object is
			// compared or hashed.
			return code.equals(city.code);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}
}
