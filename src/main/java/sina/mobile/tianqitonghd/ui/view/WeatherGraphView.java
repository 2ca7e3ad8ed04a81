/*
 * Draws a six-column temperature trend for one WeatherData: column 0 is the entry from getToday
 * and columns 1 to 5 are the first five entries of getForecasts. onDraw first picks layout offsets
 * from the screen size, then, when a forecast is set, fills parallel arrays of dates, day labels,
 * wind, temperatures, icons and y positions, and finally calls drawTrend, drawTemperatures and
 * drawDateLabels, which only read those arrays. Columns with an index below historyCount are drawn
 * as history, with dashed lines, history colors and history markers; the rest use forecast colors.
 * No graph is drawn while forecast is null.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.resource.RawBitmapLoader;
import sina.mobile.tianqitonghd.location.DateUtils;

public class WeatherGraphView extends ImageView {
	private WeatherData forecast;
	/**
	 * Parsed temperatures per column; invalidValue marks a missing or unparsable entry, and the
	 * drawing methods check it before using a column.
	 */
	private int[] highTemps;
	private int[] lowTemps;
	/**
	 * y positions per column, set in onDraw only for columns whose temperature parsed; the others
	 * stay at invalidValue.
	 */
	private int[] highY;
	private int[] lowY;
	private int[] highIcons;
	private int[] lowIcons;
	private String[] dayLabels;
	private String[] shortDates;
	private String[] windTypes;
	private String[] windLevels;
	private int yStart;
	private int xStart;
	private int columnWidth;
	/**
	 * Index of the first non-history column; onDraw sets it to today's column, to -1 when the data
	 * lies wholly in the future, or to 6 when it lies wholly in the past.
	 */
	private int historyCount = 1;
	/**
	 * Lies below any realistic temperature, so the search for the highest high passes over it.
	 */
	private final int invalidValue = -200;
	private final int initialIndex = 1;
	private Context context;
	private int displayCount;

	public WeatherGraphView(Context context) {
		super(context);
		this.context = context;
	}

	public WeatherGraphView(Context context, int forecastCount) {
		super(context);
		this.displayCount = forecastCount;
		this.context = context;
	}

	public WeatherGraphView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}
	
	/**
	 * Returns the full weekday name in the default locale, or an empty string if formatting
	 * throws.
	 */
	private static String formatWeekday(Date date) {
		String weekday = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
			weekday = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weekday;
	}

	/**
	 * Connects column i to column i+1 for i in 0..4, then draws a dot on each of the six columns.
	 * It needs onDraw to have filled the arrays from a non-null forecast, which is why onDraw calls
	 * it only with one.
	 */
	private void drawTrend(Canvas c) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		int i = 0;
		while (true) {
			if (i < 5) {
				if (this.highTemps[i] != invalidValue && this.highY[i + 1] != invalidValue) {
					// Segments that start in a history column are dashed; the rest are solid 3 px
					// lines in highLineColor for highs and lowLineColor for lows.
					if (i < historyCount) {
						drawDashedLine(c, xStart + i * columnWidth, yStart + this.highY[i], xStart + (i + 1) * columnWidth,
								yStart + this.highY[i + 1]);
					} else {
						p.setColor(highLineColor);
						p.setStrokeWidth(3.0f);
						c.drawLine(xStart + i * columnWidth, yStart + this.highY[i], xStart + (i + 1) * columnWidth,
								yStart + this.highY[i + 1], p);
					}
				}
				if (this.lowTemps[i] != invalidValue && this.lowY[i + 1] != invalidValue) {
					if (i < historyCount) {
						WeatherGraphView.drawDashedLine(c, xStart + i * columnWidth, yStart + this.lowY[i],
								xStart + (i + 1) * columnWidth, yStart + this.lowY[i + 1]);
					} else {
						p.setColor(lowLineColor);
						p.setStrokeWidth(3.0f);
						c.drawLine(xStart + i * columnWidth, yStart + this.lowY[i], xStart + (i + 1) * columnWidth, yStart
								+ this.lowY[i + 1], p);
					}
				}
				i++;
			} else {
				break;
			}
		}

		int i2 = 0;
		while (true) {
			if (i2 < 6) {
				// Markers are centered on the point by offsetting half the bitmap's width and
				// height; history columns use one marker, while forecast columns use separate day
				// and night markers for highs and lows.
				if (this.highTemps[i2] != invalidValue) {
					if (i2 < historyCount) {
						Bitmap bmp = RawBitmapLoader.decodeRawResource(R.drawable.trend_pot_history);
						c.drawBitmap(bmp, xStart + i2 * columnWidth - bmp.getWidth() / 2, yStart + this.highY[i2]
								- bmp.getHeight() / 2, null);
					} else {
						Bitmap bmp2 = RawBitmapLoader.decodeRawResource(R.drawable.trend_pot_day);
						c.drawBitmap(bmp2, xStart + i2 * columnWidth - bmp2.getWidth() / 2, yStart + this.highY[i2]
								- bmp2.getHeight() / 2, null);
					}
				}
				if (this.lowTemps[i2] != invalidValue) {
					if (i2 < historyCount) {
						Bitmap bmp = RawBitmapLoader.decodeRawResource(R.drawable.trend_pot_history);
						c.drawBitmap(
								bmp,
								xStart + i2 * columnWidth - bmp.getWidth() / 2,
								yStart + this.lowY[i2] - bmp.getHeight() / 2,
								null);
					} else {
						Bitmap bmp2 = RawBitmapLoader.decodeRawResource(R.drawable.trend_pot_night);
						c.drawBitmap(bmp2, xStart + i2 * columnWidth - bmp2.getWidth() / 2, yStart + this.lowY[i2]
								- bmp2.getHeight() / 2, null);
					}
				}
				i2++;
			} else {
				break;
			}
		}

		this.drawTemperatures(c);
		this.drawDateLabels(c);
		return;
	}

	private static void drawDashedLine(Canvas c, float startX, float startY, float endX, float endY) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(3.0f);
		p.setColor(0xFF9C9C9C);
		// Dash pattern: 12 px drawn, 7 px skipped, starting at phase 0.
		float[] intervals = new float[] { 12.0f, 7.0f };
		p.setPathEffect(new DashPathEffect(intervals, 0.0f));
		c.drawLine(startX, startY, endX, endY, p);
		return;
	}

	/**
	 * Splits each wind text on "风" into a type and a level. For example, "东北风3-4级" gives
	 * "东北风" and "3-4级". "微风" has no level and maps to "<2级". Entries that are null or blank keep
	 * the values already in the arrays.
	 */
	private static void parseWindInfo(DayForecast[] list, String[] types, String[] levels) {
		// Expects the list and both output arrays to hold at least six entries.
		int i = 0;
		while (i < 6) {
			if (list[i] != null) {
				String wind_str = list[i].getWind();
				String[] windParts = null;
				if (wind_str != null && wind_str.trim().compareTo("") != 0) {
					windParts = wind_str.split("风");
				}
				if (windParts != null) {
					types[i] = windParts[0] + "风";
					if (types[i].compareTo("微风") == 0) {
						levels[i] = "<2级";
						i++;
						continue;
					}
				}
				if (windParts != null && windParts.length > 1) {
					String[] levelParts = windParts[1].split("级");
					levels[i] = levelParts[0] + "级";
				}
			}
			i++;
		}
		return;
	}

	/**
	 * High labels sit textOffset pixels above their point with the weather icon above the text;
	 * low labels sit below their point with the icon below. Each label is centered on its column
	 * by subtracting half its measured width.
	 */
	private void drawTemperatures(Canvas c) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(17.0f);
		int i = 0;
		while (i < 6) {
			if (this.highTemps[i] != invalidValue) {
				// History columns use one shared color for both highs and lows.
				if (i < this.historyCount) {
					p.setColor(historyTempColor);
				} else {
					p.setColor(highForecastColor);
				}
				String str = String.valueOf(this.highTemps[i]);
				Rect bounds = new Rect();
				p.getTextBounds(str, 0, str.length(), bounds);
				c.drawText(String.valueOf(this.highTemps[i]) + "°", this.xStart + i * this.columnWidth - bounds.right / 2,
						this.yStart + this.highY[i] - this.textOffset, p); // Main temp text.

				Bitmap icon = RawBitmapLoader.decodeRawResource(this.highIcons[i]);
				// Null when the low did not parse and left the icon unset.
				if (icon != null) c.drawBitmap(icon, this.xStart + i * this.columnWidth - icon.getWidth() / 2, this.yStart + this.highY[i]
						- this.textOffset - bounds.bottom + bounds.top - icon.getHeight() - this.iconGap, null);
			}

			if (this.lowTemps[i] != invalidValue) {
				if (i < this.historyCount) {
					p.setColor(historyTempColor);
				} else {
					p.setColor(lowForecastColor);
				}

				String str = String.valueOf(this.lowTemps[i]);
				Rect r = new Rect();
				p.getTextBounds(str, 0, str.length(), r);
				c.drawText(String.valueOf(lowTemps[i]) + "°", xStart + i * columnWidth - r.right / 2, yStart + lowY[i]
						+ textOffset + r.bottom - r.top, p);

				Bitmap icon = RawBitmapLoader.decodeRawResource(lowIcons[i]);
				
				c.drawBitmap(icon, this.xStart + i * this.columnWidth - icon.getWidth() / 2, this.yStart + this.lowY[i]
						+ this.textOffset + r.bottom - r.top + this.iconGap, null);
			}

			i++;
		}
		return;
	}

	/**
	 * Stacks four lines per column from the top of the view: the month/day date, the day label 16
	 * px lower, then the wind type about 60 px further down and the wind level 8 px below it. A
	 * column whose high is missing gets no labels at all, even if its low parsed.
	 */
	private void drawDateLabels(Canvas c) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(17.0f);

		int i = 0;
		while (i < 6) {
			if (this.highTemps[i] == invalidValue) {

				i++;
				continue;
            }

            if (i < this.historyCount) {
				p.setColor(historyDateColor);
			} else {
				p.setColor(dateLabelColor);
			}

			String day = this.dayLabels[i];
			String date = this.shortDates[i];
			Rect dateRectangle = new Rect();
			Rect dayRectangle = new Rect();
			p.getTextBounds(date, 0, date.length(), dateRectangle);
			p.getTextBounds(day, 0, day.length(), dayRectangle);
			c.drawText(date, this.xStart + i * this.columnWidth - dateRectangle.right / 2, dateRectangle.bottom
					- dateRectangle.top, p);
			c.drawText(day, this.xStart + i * this.columnWidth - dayRectangle.right / 2, dateRectangle.bottom
					- dateRectangle.top + 16 + dayRectangle.bottom - dayRectangle.top, p);

            // Wind text uses one color for history and forecast columns alike.
            p.setColor(windColor);

            String windType = this.windTypes[i];
            String windLevel = this.windLevels[i];
            Rect windTypeRectangle = new Rect();
            Rect windLevelRectangle = new Rect();

            p.getTextBounds(windType, 0, windType.length(), windTypeRectangle);
            p.getTextBounds(windLevel, 0, windLevel.length(), windLevelRectangle);

            // Wind description:

            c.drawText(windType, this.xStart + i * this.columnWidth - windTypeRectangle.right / 2, dateRectangle.bottom
                    - dateRectangle.top + 16 + dayRectangle.bottom - dayRectangle.top + 60 + windTypeRectangle.bottom, p);
            c.drawText(windLevel, this.xStart + i * this.columnWidth - windLevelRectangle.right / 2, dateRectangle.bottom
                    - dateRectangle.top + 16 + dayRectangle.bottom - dayRectangle.top + 60 + windTypeRectangle.bottom + 8
                    + windLevelRectangle.bottom - windLevelRectangle.top,
                    p);

			i++;
		}
		return;
	}

	public final void setDisplayCount(int count) {
		this.displayCount = count;
	}

	public final void setForecast(WeatherData f) {
		this.forecast = f;
	}
	private final int highLineColor = 0xFFFF7800;
	private final int lowLineColor = 0xFF81C8D5;
	private final int dashColor = 0xFF9C9C9C;
	private final int historyTempColor = 0xFF3B3B3B;
	private final int historyDateColor = 0xFF505050;
	private final int highForecastColor = 0xFFEB6409;
	private final int lowForecastColor = 0xFF62C9DE;
	private final int windColor = 0xFFAB906F;
	private final int dateLabelColor = 0xFF623807;
	private final int dateColor = 0xFFAB906F;
	private int yScale = 10;
	private final int scaleThreshold = 20;
	private final String defaultWindLevel = "<2级";
	private int iconGap = 0;
	private int textOffset = 16;

	@Override
	protected void onDraw(Canvas c) {
		// Layout depends on the whole display's size, not on the view's own size.
		int width = this.getResources().getDisplayMetrics().widthPixels;
		int height = this.getResources().getDisplayMetrics().heightPixels;
		float density = this.getResources().getDisplayMetrics().density;
		// Each draw starts from the default scale, so an earlier wide range doesn't squeeze it.
		this.yScale = 10;

		// Portrait scales column width and left offset linearly below 800 px wide; for example a
		// width of 480 gives columnWidth (int)(122 × 0.6) = 73 and xStart (int)(93 × 0.6) = 55.
		if (height > width) { // The screen is high:

			if (width < 800) {
				this.columnWidth = (int) (122.0 * (width / 800.0));
				this.xStart = (int) (93.0 * (width / 800.0));
				this.yStart = 120;
			} else {
				this.columnWidth = 122;
				this.xStart = 93;
				this.yStart = 120;
			}
		} else {
			// Landscape layout shrinks yStart proportionally below a height of 666 and sets yScale
			// to 4.
			if (height < 666) {
				this.yScale = 4;
				// For example a height of 500 gives yStart (int)(145 × 500 / 666.0) = 108.
				this.yStart = (int) (145.0 * (height / 666.0));
			} else {
				this.yStart = 145;
			}

			this.xStart = 115;
			this.columnWidth = 155;
		}

		if (this.forecast != null) {
			// Slot 0 is today and slots 1 to 5 come from getForecasts, which must hold at least
			// five entries.
			DayForecast[] forecasts = new DayForecast[6];
			forecasts[0] = this.forecast.getToday();

			for (int i = 1;i < 6;++i) {
				forecasts[i] = this.forecast.getForecasts()[i - 1];
			}

			this.shortDates = new String[6];
			this.dayLabels = new String[6];
			this.windTypes = new String[6];
			this.windLevels = new String[6];
			// Text arrays start as empty strings, so columns without data measure and draw empty
			// text instead of null.
			Arrays.fill(this.shortDates, "");
			Arrays.fill(this.dayLabels, "");
			Arrays.fill(this.windTypes, "");
			Arrays.fill(this.windLevels, "");

			boolean pastFound = false;

			for (int i = 0;i < 6;++i) {
				if (forecasts[i] != null) {
					// Dates are split on '-', and the second and third parts become "month/day";
					// with fewer than three parts the short date stays empty.
					String[] shortDate = forecasts[i].getDate().split("-");

					if (shortDate.length >= 3) this.shortDates[i] = shortDate[1] + "/" + shortDate[2];

					Date date = DateUtils.parseDay(forecasts[i].getDate());

					// The column matching today becomes the history boundary, so every earlier
					// column is drawn as history.
					if (DateUtils.isToday(date)) {
						this.dayLabels[i] = "今天";
						this.historyCount = i;
						pastFound = true;
					} else {
						// "昨天" is used when isNextDay(now, date) holds; other dates get their
						// weekday name.
						if (DateUtils.isNextDay(DateUtils.now(), date)) {
							this.dayLabels[i] = "昨天";
						} else {
							this.dayLabels[i] = formatWeekday(date);
						}
					}

				}
			}

			// Without a today column the second entry decides: a date after today makes every
			// column a forecast (historyCount -1), otherwise every column is history (historyCount
			// 6). If that entry is missing too, historyCount keeps its value from the previous
			// draw.
			if (!pastFound && forecasts[1] != null) {
				boolean future = DateUtils.compareToToday(DateUtils.parseDay(forecasts[1].getDate())) > 0;

				if (future) {
					this.historyCount = -1;
				} else {
					this.historyCount = 6;
				}

			}

			parseWindInfo(forecasts, this.windTypes, this.windLevels);

			this.highTemps = new int[6];
			this.lowTemps = new int[6];

			this.highY = new int[6];
			this.lowY = new int[6];

			this.highIcons = new int[6];
			this.lowIcons = new int[6];

			// Resetting every array to invalidValue on each draw keeps values from an earlier
			// forecast out of columns that now fail to parse.
			Arrays.fill(this.highTemps, this.invalidValue);
			Arrays.fill(this.lowTemps, this.invalidValue);
			Arrays.fill(this.highY, this.invalidValue);
			Arrays.fill(this.lowY, this.invalidValue);
			Arrays.fill(this.highIcons, this.invalidValue);
			Arrays.fill(this.lowIcons, this.invalidValue);

			for (int i = 0;i < 6;++i) {
				DayForecast fc = forecasts[i];

				try {
					if (fc != null) {
						// The high comes from getHighTemp and the low from getLowTemp. A value
						// that is not numeric stays at invalidValue. If the high parses but the
						// low fails, the high is kept and the icons stay unset.
						this.highTemps[i] = Integer.parseInt(forecasts[i].getHighTemp());
						this.lowTemps[i] = Integer.parseInt(forecasts[i].getLowTemp());
						
						// The first argument is true for the low icon and false for the high one;
						// the second is true for history columns.
						if (i < this.historyCount) {
							this.highIcons[i] = forecasts[i].getIconResource(false, true);
							this.lowIcons[i] = forecasts[i].getIconResource(true, true);
						} else {
							this.highIcons[i] = forecasts[i].getIconResource(false, false);
							this.lowIcons[i] = forecasts[i].getIconResource(true, false);
						}
					}

				} catch (NumberFormatException e) {
					/* It's an invalid item. */
				}
			}

			// highestHigh becomes the top of the chart; lowestLow starts from it and skips
			// invalidValue, so with no valid lows the range is zero.
			int highestHigh = this.invalidValue;

			for (int tmp : highTemps)
				if (tmp > highestHigh) {
					highestHigh = tmp;
				}

			int lowestLow = highestHigh;

			for (int tmp : this.lowTemps)
				if (tmp < lowestLow && tmp != this.invalidValue) {
					lowestLow = tmp;
				}

			// Shrink the vertical scale when the temperature range is wide.
			if (highestHigh - lowestLow > this.scaleThreshold)
				this.yScale = 200 / (highestHigh - lowestLow);

			// Each point sits yScale pixels lower per degree below highestHigh. For example, highs
			// up to 30 and lows down to 5 give a 25-degree range, above scaleThreshold 20, so
			// yScale = 200 / 25 = 8 and a reading of 20 lands at yStart + 80.
			for (int i = 0;i < this.highTemps.length;++i) {
				if (this.highTemps[i] != this.invalidValue) {
					this.highY[i] = this.yStart + this.yScale * (highestHigh - this.highTemps[i]);
				}

				if (this.lowTemps[i] != this.invalidValue) {
					this.lowY[i] = this.yStart + this.yScale * (highestHigh - this.lowTemps[i]);
				}
			}
		}

		c.drawColor(0x00FFFFFF);
		if (this.forecast != null) {
			this.drawTrend(c);
			this.drawTemperatures(c);
			this.drawDateLabels(c);
		}
		// The ImageView's own drawable is painted after the graph, so it appears on top of it.
		super.onDraw(c);
		return;
	}
}
