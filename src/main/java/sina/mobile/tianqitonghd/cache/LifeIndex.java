package sina.mobile.tianqitonghd.cache;

/**
 * Eighteen raw index strings of the owning WeatherData; each stays null until set.
 */
public final class LifeIndex {

	final WeatherData owner;
	private String item1;
	private String item2;
	private String item3;
	private String item4;
	private String item5;
	private String item6;
	private String item7;
	private String item8;
	private String item9;
	private String item10;
	private String item11;
	private String item12;
	private String item13;
	private String item14;
	private String item15;
	private String item16;
	private String item17;
	private String item18;

	public LifeIndex(WeatherData weather) {
		owner = weather;
	}

	public String getCloth() {
		return item1;
	}

	public void setCloth(String item1) {
		this.item1 = item1;
	}

	public String getClothDetail() {
		return item2;
	}

	public void setClothDetail(String item2) {
		this.item2 = item2;
	}

	public String getCold() {
		return item3;
	}

	public void setCold(String item3) {
		this.item3 = item3;
	}

	public String getColdDetail() {
		return item4;
	}

	public void setColdDetail(String item4) {
		this.item4 = item4;
	}

	public String getComfort() {
		return item5;
	}

	public void setComfort(String item5) {
		this.item5 = item5;
	}
	
	public String getComfortDetail() {
		return item6;
	}

	public void setComfortDetail(String item6) {
		this.item6 = item6;
	}

	public String getUv() {
		return item7;
	}

	public void setUv(String item7) {
		this.item7 = item7;
	}

	public String getUvDetail() {
		return item8;
	}

	public void setUvDetail(String item8) {
		this.item8 = item8;
	}

	public String getCarWash() {
		return item9;
	}

	public void setCarWash(String item9) {
		this.item9 = item9;
	}

	public String getCarWashDetail() {
		return item10;
	}

	public void setCarWashDetail(String item10) {
		this.item10 = item10;
	}

	public String getSport() {
		return item11;
	}

	public void setSport(String item11) {
		this.item11 = item11;
	}

	public String getSportDetail() {
		return item12;
	}

	public void setSportDetail(String item12) {
		this.item12 = item12;
	}

	public String getInsolate() {
		return item13;
	}

	public void setInsolate(String item13) {
		this.item13 = item13;
	}

	public String getInsolateDetail() {
		return item14;
	}

	public void setInsolateDetail(String item14) {
		this.item14 = item14;
	}

	public String getUmbrella() {
		return item15;
	}

	public void setUmbrella(String item15) {
		this.item15 = item15;
	}

	public String getUmbrellaDetail() {
		return item16;
	}

	public void setUmbrellaDetail(String item16) {
		this.item16 = item16;
	}

	public String getCar() {
		return item17;
	}

	public void setCar(String item17) {
		this.item17 = item17;
	}

	public String getCar2() {
		return item18;
	}

	public void setCar2(String item18) {
		this.item18 = item18;
	}

}
