/*
 * Plain holder of the life index texts for one city. Each topic pairs a short value with a longer
 * detail string, apart from the two car fields, which have no detail. It has no logic of its own:
 * WeatherData creates one per instance, and setLifeIndex can swap it for another. Every getter
 * returns the stored string as is, so callers see null for any topic whose setter was never
 * called, and must handle that when they display the values.
 */
package sina.mobile.tianqitonghd.cache;

public final class LifeIndex {

	/**
	 * Back-reference to the WeatherData this index belongs to; set once in the constructor and
	 * never changed.
	 */
	final WeatherData owner;
	/**
	 * Each plain field holds the short rating, and the matching Detail field holds the longer
	 * explanation for the same topic.
	 */
	private String cloth;
	private String clothDetail;
	private String cold;
	private String coldDetail;
	private String comfort;
	private String comfortDetail;
	private String uv;
	private String uvDetail;
	private String carWash;
	private String carWashDetail;
	private String sport;
	private String sportDetail;
	private String insolate;
	private String insolateDetail;
	private String umbrella;
	private String umbrellaDetail;
	/**
	 * car and car2 are the only values without a Detail counterpart.
	 */
	private String car;
	private String car2;

	/**
	 * Only the owner is set here; every text field starts null and is filled later through its
	 * setter.
	 */
	public LifeIndex(WeatherData weather) {
		owner = weather;
	}

	public String getCloth() {
		return cloth;
	}

	public void setCloth(String cloth) {
		this.cloth = cloth;
	}

	public String getClothDetail() {
		return clothDetail;
	}

	public void setClothDetail(String clothDetail) {
		this.clothDetail = clothDetail;
	}

	public String getCold() {
		return cold;
	}

	public void setCold(String cold) {
		this.cold = cold;
	}

	public String getColdDetail() {
		return coldDetail;
	}

	public void setColdDetail(String coldDetail) {
		this.coldDetail = coldDetail;
	}

	public String getComfort() {
		return comfort;
	}

	public void setComfort(String comfort) {
		this.comfort = comfort;
	}
	
	public String getComfortDetail() {
		return comfortDetail;
	}

	public void setComfortDetail(String comfortDetail) {
		this.comfortDetail = comfortDetail;
	}

	public String getUv() {
		return uv;
	}

	public void setUv(String uv) {
		this.uv = uv;
	}

	public String getUvDetail() {
		return uvDetail;
	}

	public void setUvDetail(String uvDetail) {
		this.uvDetail = uvDetail;
	}

	public String getCarWash() {
		return carWash;
	}

	public void setCarWash(String carWash) {
		this.carWash = carWash;
	}

	public String getCarWashDetail() {
		return carWashDetail;
	}

	public void setCarWashDetail(String carWashDetail) {
		this.carWashDetail = carWashDetail;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public String getSportDetail() {
		return sportDetail;
	}

	public void setSportDetail(String sportDetail) {
		this.sportDetail = sportDetail;
	}

	public String getInsolate() {
		return insolate;
	}

	public void setInsolate(String insolate) {
		this.insolate = insolate;
	}

	public String getInsolateDetail() {
		return insolateDetail;
	}

	public void setInsolateDetail(String insolateDetail) {
		this.insolateDetail = insolateDetail;
	}

	public String getUmbrella() {
		return umbrella;
	}

	public void setUmbrella(String umbrella) {
		this.umbrella = umbrella;
	}

	public String getUmbrellaDetail() {
		return umbrellaDetail;
	}

	public void setUmbrellaDetail(String umbrellaDetail) {
		this.umbrellaDetail = umbrellaDetail;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getCar2() {
		return car2;
	}

	public void setCar2(String car2) {
		this.car2 = car2;
	}

}
