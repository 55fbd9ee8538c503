/*
 * Shows an hourly forecast for one place and moment: a list of hour rows under a header that holds
 * a horizontal hour strip and a temperature line chart aligned with it. Arguments from newInstance
 * are read in onCreate. onCreateView builds the views and calls loadHourlyWeather, which uses
 * cached data for the time or else asks WeatherFetcher; the success callback then parses, shows
 * and caches the result. showWeather derives the UTC offset in milliseconds and feeds the
 * adapters. setupChart shifts the temperatures so the lowest hour sits at zero, and styleChart
 * then sizes and configures the chart.
 */
package com.zentara.todays.weather.local.weather.radar.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.adapters.HourViewAdapter;
import com.zentara.todays.weather.local.weather.radar.adapters.HourlyDetailsAdapter;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.WeatherFetcher;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyWeatherFragment extends BaseWeatherFragment {

	private View rootView, progressBar;
	private Toolbar toolbar;
	private TextView tvAddress, tvTime;
	private ListView lvHourly;
	private RelativeLayout relHourly;
	private LinearLayout llBannerBottom;
	
	/**
	 * Place and moment to show, copied from the arguments in onCreate; time is in seconds, as
	 * showWeather multiplies it by 1000 before formatting.
	 */
	private double latitude, longitude;
	private String addressName, timeZone;
	private long time;
	private HourlyDetailsAdapter adapter;
	private WeatherFetcher weatherRequester;
	
	/**
	 * hourlyData is this fragment's own list, handed to both adapters and refilled by
	 * setHourlyData; allHourlyData holds the entity's list as returned.
	 */
	private ArrayList<DataHour> hourlyData = new ArrayList<>();
	private ArrayList<DataHour> allHourlyData = new ArrayList<>();
	
	private HourViewAdapter hourAdapter;
	
	/**
	 * Time-zone offset in milliseconds, set by showWeather; it stays 0 until a parsable offset
	 * arrives.
	 */
	private int offset = 0;
	private PreferenceHelper sharedPreferenceHelper = new PreferenceHelper();
	/**
	 * Set after the first showWeather so the header time is written only once.
	 */
	private boolean isShowTime = false;
	
	/**
	 * The keys written here must match those read in onCreate; only "address_name" is checked
	 * there, so it decides whether the rest are read.
	 */
	public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
		Bundle arguments = new Bundle();
		DebugLog.loge( "address_name: " + addressName);
		arguments.putString("address_name", addressName);
		arguments.putString("timeZone", timeZone);
		arguments.putDouble("latitude", latitude);
		arguments.putDouble("longitude", longitude);
		arguments.putLong("time", time);
		HourlyWeatherFragment fragment = new HourlyWeatherFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// Without arguments the fields stay null or zero and no fetcher is made; onCreateView then
		// falls back to the default view because addressName is null.
		if (b != null 
				&& b.containsKey("address_name")) {
			addressName = b.getString("address_name");
			timeZone = b.getString("timeZone");
			latitude = b.getDouble("latitude");
			longitude = b.getDouble("longitude");
			time = b.getLong("time");
			weatherRequester = new WeatherFetcher(this);
			DebugLog.loge("address_name: " + addressName);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (addressName != null) {
			rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
			relHourly = rootView.findViewById(R.id.relHourly);	
			// The cast assumes MainActivity is the host; the background is applied only when the
			// auto-change preference (default true) is on and a non-zero resource id is available.
			if(getActivity()!=null && this.sharedPreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true) && ((MainActivity)getActivity()).getBackgroundResId()!=0){
				relHourly.setBackgroundResource(((MainActivity)getActivity()).getBackgroundResId());		
			}
			initViews();
			loadHourlyWeather();

			return rootView;
		}
		// Fragment's default returns null, so a fragment built without arguments shows no view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void initViews() {
		progressBar = rootView.findViewById(R.id.progressBar);
		toolbar = rootView.findViewById(R.id.toolbar_hourly);
		tvAddress = rootView.findViewById(R.id.tv_address_name);
		tvTime = rootView.findViewById(R.id.tv_hourly_time);
		lvHourly = rootView.findViewById(R.id.lvHour);
		llBannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
		loadBanner();
		// The spinner stays visible until cached data is shown or a request answers or fails.
		progressBar.setVisibility(View.VISIBLE);
		tvAddress.setText(addressName);
		// The action bar calls below cast getContext's current activity to AppCompatActivity, so
		// that activity must be one.
		tvTime.setText(getContext().getString(R.string.title_hourly_weather));
		((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);//button back
	}
	

	public void loadHourlyWeather() {
		// Cached data for this time is preferred; only a miss triggers the network, and the result
		// comes back through onRequestSucceeded or onRequestFailed.
		WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time);
		if (weatherEntity != null) {
			progressBar.setVisibility(View.GONE);
			showWeather(weatherEntity);
		} else {
			// With no connection the spinner is hidden and nothing is requested, leaving the list
			// empty.
			if (!UtilsLib.isNetworkConnect(getContext())) {
				UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
				progressBar.setVisibility(View.GONE);
			} else {
				// send request
				weatherRequester.requestHourlyWeather(latitude, longitude, time);
			}
		}
	}
	public void loadBanner() {	
		AdManager.showBanner(llBannerBottom, AdHolder.adView);
	}
			
	private void setHourlyData(List<DataHour> data) {
		// A null list leaves the previous rows in place rather than clearing them.
		if (data != null) {
			hourlyData.clear();
			hourlyData.addAll(data);
		}
	}

	public void showWeather(WeatherEntity weatherEntity) {
		if (weatherEntity != null) {
			
			try {
				// The offset is in hours, possibly fractional: "5.5" gives 5.5 * 3,600,000 =
				// 19,800,000 ms. An unparsable value keeps the previous offset.
				offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
			} catch (NumberFormatException e) {
			}
			if(!isShowTime){
				this.tvTime.setText(DateFormatter.formatDate(time * 1000, offset, getContext()));
				isShowTime=true;
			}
			allHourlyData = weatherEntity.getHourly().getData();
			setHourlyData(weatherEntity.getHourly().getData());
			timeZone = weatherEntity.getTimezone();
			// The adapter is rebuilt on each call with the current unit and time-format
			// preferences, so a later call picks up changed settings.
			adapter = new HourlyDetailsAdapter(getActivity(), hourlyData, weatherEntity.getTimezone(), offset, isFahrenheit(), isKmDistance(), isTimeFormat12h());
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
			lvHourly.setAdapter(adapter);
			lvHourly.addHeaderView(header);
			
			RecyclerView rvHour = header.findViewById(R.id.rvHour);
			LineChart chart = header.findViewById(R.id.chart_hour);
			LinearLayout layoutChartSpaceList = header.findViewById(R.id.chart_hour_wrapper);
			
			// The guard is needed because maxValue and minValue read element zero and would fail
			// on an empty list.
			if (!hourlyData.isEmpty()) setupHourlyViews(getActivity(), chart, layoutChartSpaceList, rvHour, hourlyData, offset, isFahrenheit(), isTimeFormat12h());
			adapter.notifyDataSetChanged();
			// An empty forecast hides the list and swaps the main activity's home image.
			if(hourlyData.size()==0){
				lvHourly.setVisibility(View.GONE);
				mainActivity.setHomeImage(R.drawable.bg_search_location);
			}else{
				lvHourly.setVisibility(View.VISIBLE);
			}	
		
		}
	}
	
	@Override
	public void onRequestSucceeded(RequestType type, String response, String requestUrl) {
		super.onRequestSucceeded(type, response, requestUrl);
		progressBar.setVisibility(View.GONE);
		// The spinner is hidden for every request type, but only hourly responses are parsed.
		if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
			weatherRequester.setWeatherLoading(false);
			WeatherEntity weatherEntity = WeatherUtils.parseWeather(response);
			// Data is shown and then cached under the request URL only when it has a currently
			// block; any exception in showing or saving is logged and the remaining steps are
			// skipped.
			if (weatherEntity != null) {
				try {
					if (weatherEntity.getCurrently() != null) {
						showWeather(weatherEntity);
						ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), requestUrl, weatherEntity);
					}
				} catch (Exception e) {
					DebugLog.loge(e);
				}
			}
		}
	}
	
	@Override
	public void onRequestFailed(RequestType type, int code, String error) {
		super.onRequestFailed(type, code, error);
		// A failure only hides the spinner; no message is shown.
		progressBar.setVisibility(View.GONE);
	}
	
	private void setupHourlyViews(
			Activity context, 
			LineChart chart,
			LinearLayout layoutChartSpaceList,
			RecyclerView rvHourly, 
			ArrayList<DataHour> hours,
			int  offset, 
			boolean isFahrenheit,
			boolean isTimeFormat12h) {
		// The list comes first so its adapter is in place when styleChart measures rvHourly's
		// width.
		setupHourlyList(context, rvHourly, hours,  offset, isFahrenheit, isTimeFormat12h);
		setupChart(context, chart, rvHourly, layoutChartSpaceList, hours, isFahrenheit);
	}
	
	
	private void setupHourlyList(Context context, RecyclerView rvHourly, ArrayList<DataHour> hours,
			int  offset, 
			boolean isFahrenheit,
			boolean isTimeFormat12h) {
		hourAdapter
			= new HourViewAdapter(context, hours, offset, isFahrenheit, isTimeFormat12h, null, null, true);
		LinearLayoutManager layoutManager
			= new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		rvHourly.setLayoutManager(layoutManager);
		rvHourly.setItemAnimator(new DefaultItemAnimator());
		rvHourly.setAdapter(hourAdapter);
		hourAdapter.notifyDataSetChanged();
	}

	
	
	private void setupChart(Activity context, LineChart chart, RecyclerView rvHourly, LinearLayout layoutChartSpaceList, ArrayList<DataHour> hours, boolean isFahrenheit) {
		
		// dataMin holds each hour's rounded temperature in the chosen unit. dataMax gets the
		// lowest of those in every slot, giving a flat baseline; for 20, 23, 25 it becomes 20, 20,
		// 20.
		float dataMin[] = new float[hours.size()];
		float dataMax[] = new float[hours.size()];
		if(isFahrenheit){
			//set Temperature
			for(int i = 0; i < hours.size(); i++) {
				dataMin[i] = Math.round(hours.get(i).getTemperature());
			}
			
			for(int i = 0; i < dataMax.length; i++) {
				dataMax[i] = minValue(dataMin);
			}
		}else{
			for(int i = 0; i < hours.size(); i++) {
				// Temperatures arrive in Fahrenheit and are converted only for Celsius display.
				dataMin[i] = Math.round(WeatherUtils.fahrenheitToCelsius(hours.get(i).getTemperature()));
			}
			for(int i = 0; i < dataMax.length; i++) {
				dataMax[i] = minValue(dataMin);
			}
		}
		
		styleChart(context, chart, rvHourly, layoutChartSpaceList, dataMin, dataMax);
		chart.setVisibility(View.VISIBLE);
	}
	
	private void styleChart(Activity context, LineChart chart, RecyclerView rvHourly, LinearLayout layoutChartSpaceList, float[] dataMin, float[] dataMax) {
		chart.getDescription().setEnabled(false);
		// enable touch gestures
		chart.setTouchEnabled(true);
		chart.setDragDecelerationFrictionCoef(0.9f);
		// enable scaling and dragging
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setDrawGridBackground(false);
		chart.setHighlightPerDragEnabled(true);
		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(true);
		Legend l = chart.getLegend();
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setTextSize(11f);
		l.setTextColor(Color.WHITE);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);
		l.setEnabled(false);

		XAxis xl = chart.getXAxis();
		xl.setTextSize(11f);
		xl.setTextColor(Color.WHITE);
		xl.setDrawGridLines(true);
		xl.setDrawAxisLine(true);
		xl.setEnabled(false);
		
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextColor(ColorTemplate.getHoloBlue());
		// Since every dataMax slot equals the lowest temperature, the plotted values start at 0.
		// The axis therefore spans -1 to the largest rise plus 1; for 20, 23, 25 that is -1 to 6.
		leftAxis.setAxisMaximum(maxValue(subtractValue(dataMin, maxValue(dataMax))) + 1);
        leftAxis.setAxisMinimum(minValue(subtractValue(dataMax, maxValue(dataMax))) - 1);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);

		// Both data sets depend on the left axis, so these right-axis limits do not move the
		// lines.
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setTextColor(Color.RED);
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);
        
        View v = inflateView(context, R.layout.item_hour_view);
		// pad stays 0 if the dimension lookup fails; a failed lookup below likewise leaves the
		// minimum height unchanged.
		int pad = 0;
		try {
			pad = (int)context.getResources().getDimension(R.dimen._13sdp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Padding of half an hour-item width on each side, plus a minimum width of the strip less
		// one item (plus 2 * pad), makes the chart run from about the first item's centre to the
		// last item's centre.
		layoutChartSpaceList.setPadding(measureWidth(v)/2 - pad, 0, measureWidth(v)/2, 0);
		chart.setMinimumWidth(measureWidth(rvHourly) - measureWidth(v) + 2 * pad);
		try {
			chart.setMinimumHeight((int)context.getResources().getDimension(R.dimen._60sdp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		chart.setDrawBorders(false);
		
		
		// These later settings override the earlier ones: pinch, double-tap and both axis scalings
		// end up off, leaving dragging enabled.
		chart.setPinchZoom(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.setScaleEnabled(true);
		chart.setScaleYEnabled(false);
		chart.setScaleXEnabled(false);
		chart.invalidate();

		applyChartData(context, chart, dataMin, dataMax);
	}
	
	//to Max
	private float maxValue(float[] array) {
		// Expects a non-empty array, since array[0] is read before the loop.
		float max=array[0];
		for(int i=0;i<array.length;i++)
			if(array[i]>=max)
				max=array[i];
		return max;
	}
	//to Min
	private float minValue(float[] array) {
		float min=array[0];
		for(int i=0;i<array.length;i++)
			if(array[i]<=min)
				min=array[i];
		return min;
	}
	/**
	 * Returns a new array and leaves the input unchanged.
	 */
	private float[] subtractValue(float[] array, float number) {
		float[] arrayResult=new float[array.length];
		for(int i=0;i<array.length;i++)
			arrayResult[i]=array[i]-number;
		return arrayResult;
	}
	/**
	 * buildChartData must run first so chart.getData() is non-null for the casts below. Value
	 * labels are then switched off, so the value formatters only matter if labels are turned back
	 * on.
	 */
	private void applyChartData(Context context, LineChart chart, float[] dataMin, float[] dataMax) {
		// create your dataset...
		buildChartData(context, chart, dataMin, dataMax);

		((LineData) chart.getData()).setDrawValues(false);
		for (ILineDataSet set : ((LineData) chart.getData()).getDataSets()) {
			((LineDataSet) set).setMode(LineDataSet.Mode.LINEAR);
			((LineDataSet) set).setDrawFilled(true);
		}
	}

	private void buildChartData(Context context, LineChart chart, float[] dataMin, float[] dataMax) {
		final ArrayList<Entry> valuesMax = new ArrayList<>();
		
		 // Both arrays are shifted by the baseline, so the max set becomes all zeros and the min
		 // set holds each hour's rise above the lowest temperature.
		 final float[] dataMaxSub = subtractValue(dataMax, maxValue(dataMax));
		 final float[] dataMinSub = subtractValue(dataMin, maxValue(dataMax));
		
		// These maps lead from a shifted value back to the real temperature for labels; equal
		// shifted values share one key, which is consistent because the shift is constant.
		final Map<Float, Float> mapPointsMax = new HashMap<Float, Float>();
		final Map<Float, Float> mapPointsMin = new HashMap<Float, Float>();
		for (int i = 0; i < dataMaxSub.length; i++) {
			 mapPointsMax.put(dataMaxSub[i], dataMax[i]);
			valuesMax.add(new Entry(i, dataMaxSub[i]));
		}
		final ArrayList<Entry> valuesMin = new ArrayList<>();
		for (int i = 0; i < dataMinSub.length; i++) {
			mapPointsMin.put(dataMinSub[i], dataMin[i]);
			valuesMin.add(new Entry(i, dataMinSub[i]));
		}
		
		
		
		
		// On a reused chart the two existing sets are updated in place, which requires indices 0
		// and 1 to exist; otherwise both sets are created and styled.
		if (chart.getData() != null
				&& ((LineData) chart
						.getData()).getDataSetCount() > 0) {
			((LineDataSet) chart
					.getData()
					.getDataSetByIndex(0))
					.setValues(valuesMax);
			((LineDataSet) chart
					.getData()
					.getDataSetByIndex(1))
					.setValues(valuesMin);
			
			((LineData) chart
					.getData())
					.notifyDataChanged();
			chart.notifyDataSetChanged();
		} else {
			LineDataSet valuesDataSetMax = new LineDataSet(valuesMax, "DataSet 1");
			valuesDataSetMax.setAxisDependency(YAxis.AxisDependency.LEFT);
			valuesDataSetMax.setColor(ColorTemplate.getHoloBlue());
			valuesDataSetMax.setCircleColor(Color.WHITE);
			valuesDataSetMax.setLineWidth(1f);
			valuesDataSetMax.setCircleRadius(3f);
			valuesDataSetMax.setFillAlpha(65);
			valuesDataSetMax.setFillColor(ColorTemplate.getHoloBlue());
			valuesDataSetMax.setHighLightColor(Color.rgb(244, 117, 117));
			
			valuesDataSetMax.setDrawCircleHole(false);
			// The baseline set draws no circles or highlight lines, unlike the temperature set
			// below.
			valuesDataSetMax.setDrawCircles(false);
			valuesDataSetMax.setDrawVerticalHighlightIndicator(false);
			valuesDataSetMax.setDrawHorizontalHighlightIndicator(false);
			
			valuesDataSetMax.setValueFormatter(new IValueFormatter() {
				@Override
				public String getFormattedValue(float value,
						Entry entry, int dataSetIndex,
						ViewPortHandler viewPortHandler) {
					// A value missing from the map makes get return null; the resulting exception
					// is caught and an empty label is returned.
					try {
						return mapPointsMax.get(value).intValue() + "°";
					} catch (Exception e) {
						e.printStackTrace();
					}
							
					return "";
				}
			});

			LineDataSet valuesDataSetMin = new LineDataSet(valuesMin, "DataSet 2");
			valuesDataSetMin.setAxisDependency(YAxis.AxisDependency.LEFT);
			valuesDataSetMin.setColor(Color.YELLOW);
			valuesDataSetMin.setCircleColor(Color.WHITE);
			valuesDataSetMin.setLineWidth(0.5f);
			valuesDataSetMin.setCircleRadius(3f);
			valuesDataSetMin.setFillAlpha(65);
			valuesDataSetMin.setFillColor(ColorTemplate.getHoloBlue());
			valuesDataSetMin.setDrawCircleHole(false);
			valuesDataSetMin.setHighLightColor(Color.rgb(244, 117, 117));
			
			valuesDataSetMin.setValueFormatter(new IValueFormatter() {
            	@Override
            	public String getFormattedValue(float value,
            			Entry entry, int dataSetIndex,
            			ViewPortHandler viewPortHandler) {
            		try {
						return mapPointsMin.get(value).intValue() + "°";
					} catch (Exception e) {
						e.printStackTrace();
					}
            		return "";
            	}
            });

			LineData data = new LineData(valuesDataSetMax, valuesDataSetMin);
			data.setValueTextColor(Color.WHITE);
			// Six dp converted to pixels for the label text size.
			data.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));

			chart.setData(data);
		}
	}

	private View inflateView(Context context, int id) {
		LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent, so only the layout's own content decides its measured size.
		return inflater.inflate(id, null);
	}

	/**
	 * Measures with no size limit and returns the width the view asks for; it is used for both the
	 * detached hour item and the hour strip.
	 */
	private int measureWidth(View view) {
		view.measure(
				View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredWidth();
	}
	
}
