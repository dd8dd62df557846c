package com.garlerio.effect.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlerio.effect.R;
import com.garlerio.effect.activities.MainActivity;
import com.garlerio.effect.activities.PlayerActivity;
import com.garlerio.effect.adapters.SearchAdapter;
import com.garlerio.effect.models.Config;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.models.NewPipeRequest;
import com.garlerio.effect.models.SearchResponse;
import com.garlerio.effect.models.SearchResult;
import com.garlerio.effect.support.AdsActivity;
import com.garlerio.effect.support.SearchableFragment;
import com.garlerio.effect.utils.AdsUtils;
import com.garlerio.effect.utils.Cache;
import com.garlerio.effect.utils.ConfigUtils;
import com.garlerio.effect.utils.Downloader;
import com.garlerio.effect.utils.Logger;
import com.garlerio.effect.utils.Utils;
import com.garlerio.effect.vendor.AsyncRequest;
import com.garlerio.effect.vendor.DownloadHelper;
import com.garlerio.effect.vendor.DownloadListener;
import com.garlerio.effect.vendor.Downloadable;
import com.garlerio.effect.vendor.JsonParser;
import com.garlerio.effect.vendor.UrlBuilder;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamExtractor;
import org.schabi.newpipe.extractor.stream.VideoStream;

public class SearchFragment extends SearchableFragment implements SearchAdapter.OnSearchResultClickListener, NewPipeRequest.LoadingListener
		,AdsActivity.OnAdClosedListener {

	protected RecyclerView recyclerView;
	protected SearchAdapter adapter;
	protected ProgressBar progressBar;
	ProgressDialog progressDialog;

	public int retryCount = 0;
	public Toast toast = null;
	protected ArrayList<SearchResult> results = new ArrayList<>();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = view.findViewById(R.id.recycler);
		progressBar = view.findViewById(R.id.progressbar);
	}

	private void showProgress(String message){
		if(progressDialog==null){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void hideProgress(){
		if(progressDialog!=null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onQuerySubmitted(String query) {

		if(ConfigUtils.hasRewardTime(context)){
			performSearch(query);
		}else{
			AdsUtils.incrementCount(getActivity(), "SEARCH");
			if(AdsUtils.isAdDue(getActivity(), "SEARCH")){
				showAd(query);
			}else{
				performSearch(query);
			}
		}
	}

	private boolean permissionRequested = false;
	public boolean checkStoragePermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = getActivity().checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0]!= PackageManager.PERMISSION_GRANTED){
			if(!permissionRequested){
				checkStoragePermission();
			}
			permissionRequested = true;
		}
	}


	private void startDownload(SearchResult searchResult){
		if(ConfigUtils.hasRewardTime(context)){
			convertAndDownload(searchResult, true);
		}else{
			AdsUtils.incrementCount(getActivity(), "DOWNLOAD");
			if(AdsUtils.isAdDue(getActivity(), "DOWNLOAD")){
				showAd(searchResult);
			}else{
				convertAndDownload(searchResult, true);
			}
		}
	}

	private void showAd(Object payload){
		Logger.logError("SearchFragment", "User reached peak. Should show ad now");
		if(getActivity()!=null && (getActivity() instanceof AdsActivity)){
			Logger.logError("SearchFragment", "Showing search||download ad in activity");
			((AdsActivity) getActivity()).showAd("SEARCH", this, payload);
		}
	}

	@Override
	public void onAdClosed(Object... objects) {
		if(objects==null || objects[0]==null){
			return;
		}

		if(objects[0] instanceof String){
			Logger.logError("SearchFragment", "Ad was closed, continuing search");
			performSearch((String)objects[0]);
		}else if(objects[0] instanceof SearchResult){
			Logger.logError("SearchFragment", "Ad was closed, continuing download");
			convertAndDownload((SearchResult)objects[0], true);
		}
	}

	private void performSearch(String query){
		if(ConfigUtils.getSystemProxy(context)!=null){
			if(toast!=null){
				toast.cancel();
			}
			toast = Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		Config config = Config.fromSP(context);
		if(config.getSearchUrl().equalsIgnoreCase("youtube")){
			searchWithNewPipe(query);
		}else{
			searchOnline(query);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void searchWithNewPipe(final String term){
		showResults(new ArrayList<SearchResult>());
		new NewPipeRequest(term, this) {
			@Override
			protected void onError(int errorResource) {
				showNetworkError();
			}

			@Override
			protected void onSuccess(ArrayList<SearchResult> results) {
				showResults(results);
			}
		}.start();
	}


	protected boolean handleEmptyResponse(byte[] responseBody){
		boolean showError = responseBody==null;
		if(showError){
			return showNetworkError();
		}
		return false;
	}

	private void searchOnline(final String term){
		try {
			AsyncRequest request = new AsyncRequest();
			String url = UrlBuilder.buildSearchUrl(term, getActivity());
			request.fetch(url, new AsyncRequest.AsyncRequestListener() {
				@Override
				public void onStart() {
					setLoading(true);
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try{
						if(responseBody==null){
							if(toast!=null){
								toast.cancel();
							}
							toast = Toast.makeText(context, getString(R.string.message_networking), Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						String response = new String(responseBody);
						parseSearchResponse(response, term);
					}catch (Exception e){
						handleEmptyResponse(responseBody);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					setLoading(false);
					showNetworkError();
				}
			});
		}catch (Exception e){
			setLoading(false);
			if(toast!=null){
				toast.cancel();
			}
			toast = Toast.makeText(context, getString(R.string.message_networking), Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	private void parseSearchResponse(String response, String term){
		try{
			SearchResponse searchResponse = JsonParser.fromJson(response, SearchResponse.class);
			if(searchResponse!=null && searchResponse.isOk()){
				Cache.searchResults = searchResponse.getItems();
				showResults(searchResponse.getItems());
			}
			setLoading(false);
		}catch (Exception e){
			searchWithNewPipe(term);
		}


	}

	protected void showResults(ArrayList<SearchResult> results){
		if(getActivity()==null || recyclerView==null){
			return;
		}
		this.results = results;
		adapter = new SearchAdapter(this.results, R.layout.item_search, getActivity());
		adapter.setClickListener(this);
		if(recyclerView.getItemDecorationCount()==0)
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void setLoading(boolean loading){
		if(recyclerView==null || progressBar==null){
			return;
		}
		recyclerView.setVisibility(loading? View.INVISIBLE: View.VISIBLE);
		progressBar.setVisibility(loading? View.VISIBLE: View.INVISIBLE);
		if(loading) {
			searchMessageView.setVisibility(View.INVISIBLE);
		}
	}


	private void convertAndDownload(SearchResult searchResult, boolean download){
		Object proxy = ConfigUtils.getSystemProxy(context);
		if(proxy!=null){
			if(toast!=null){
				toast.cancel();
			}
			toast = Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		checkStoragePermission();
		String videoId = searchResult.getVideoId();
		// a video id containing ".mp3" is already a direct file link
		if(videoId.contains(".mp3")){
			searchResult.setUrl(videoId.replace(" ", "%20"));
			DownloadResponse response = new DownloadResponse(searchResult, searchResult.getUrl());
			if(download){
				downloadFile(response);
			}else{
				openPlayer(response);
			}
		}else{
			Config config = Config.fromSP(context);
			String convertRef = config.getConvertRef();

			if(searchResult.getExtension().equalsIgnoreCase("mp3")){
				if(convertRef.equalsIgnoreCase("one")){
					convertViaConfig(searchResult, download);
				}else if(convertRef.equalsIgnoreCase("ytdl-one")){
					convertViaYtdl(searchResult, "one", download);
				}else if(convertRef.equalsIgnoreCase("ytdl-two")){
					convertViaYtdl(searchResult, "two", download);
				}else {
					convertViaOnlineConverter(searchResult, download);
				}
			}else{
				loadStreamUrl(searchResult);
			}
		}
	}

	public void loadStreamUrl(SearchResult result){
		try{
            showProgress(context.getString(R.string.message_converting));
            new LoadStreams().execute(result);
		}catch (Exception e){
            hideProgress();
			Toast.makeText(context, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
		}
	}

	public void downloadDirect(SearchResult result){
		hideProgress();
		if(result.getUrl()==null || result.getUrl().length()<=10){
			Toast.makeText(context, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
			return;
		}
		DownloadResponse response = new DownloadResponse(result, result.getUrl());
		downloadFile(response);
	}

	public void convertViaYtdl(final SearchResult result, final String convertRef, final boolean download){
		try{
			final String videoId = result.getVideoId();
            AsyncRequest request = new AsyncRequest();
            String url = "https://www.ytdl.info/freedsound.php?v="+videoId+"&f="+result.getExtension();
            request.addHeader("Origin", "https://freedsound.io");
            request.addHeader("Referer", "https://freedsound.io/?q="+videoId);
            request.fetch(url, new AsyncRequest.AsyncRequestListener() {
                @Override
                public void onStart() {
                    showProgress(context.getString(R.string.message_converting));
                }

                @Override
                public void onFinish() {
                    hideProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try{
                        hideProgress();
                        String body = new String(responseBody);
                        JSONObject json = new JSONObject(body);
                        String state = json.getString("state");
                        if(state.equalsIgnoreCase("ok")) {
                            String downloadUrl = json.getString("download");
                            Logger.logError("Soundify", "status ok.. " + downloadUrl);
                            retryCount = 0;
                            if (downloadUrl == null || downloadUrl.length() <= 10) {
                                hideProgress();
                                if(convertRef.equalsIgnoreCase("one")){
                                    convertViaConfig(result, download);
                                }else{
                                    convertViaOnlineConverter(result, download);
                                }
                                return;
                            }
                            if (result.getExtension().equalsIgnoreCase("mp4")) {
                                downloadUrl = downloadUrl.replace(" ", "_");
                            }
                            DownloadResponse response = new DownloadResponse(result, downloadUrl);
                            if(response == null || response.getTitle() == null) {
                                if (toast != null) {
                                    toast.cancel();
                                }
                                toast = Toast.makeText(context, "Respons error", Toast.LENGTH_SHORT);
                                toast.show();

                                convertViaAlternative(result, download);
                            }else {
                                if (download) {
                                    downloadFile(response);
                                } else {
                                    openPlayer(response);
                                }
                            }
                        }else{
                            showProgress(context.getString(R.string.message_converting));
                            Logger.logError("Soundify", "trying.. " + retryCount);
                            if(retryCount == 3){
                                hideProgress();
                                retryCount = 0;
                                if(convertRef.equalsIgnoreCase("one")){
                                    convertViaConfig(result, download);
                                }else{
                                    convertViaOnlineConverter(result, download);
                                }
                                return;
                            }
                            retryCount++;
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    convertViaYtdl(result, convertRef, download);
                                }
                            }, 3000);
                        }

                    }catch (Exception e){
                        retryCount = 0;
                        hideProgress();
                        if(convertRef.equalsIgnoreCase("one")){
                            convertViaConfig(result, download);
                        }else{
                            convertViaOnlineConverter(result, download);
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideProgress();
                    retryCount = 0;
                    if(result!=null) {
                        if (convertRef.equalsIgnoreCase("one")) {
                            convertViaConfig(result, download);
                        } else {
                            convertViaOnlineConverter(result, download);
                        }
                    }
                }
            });
		}catch (Exception e){
			hideProgress();
			retryCount = 0;
            if(convertRef.equalsIgnoreCase("one")){
                convertViaConfig(result, download);
            }else{
                convertViaOnlineConverter(result, download);
            }
		}
	}


	public void convertViaConfig(final SearchResult result, final boolean download){
		try{
			final String videoId = result.getVideoId();
			AsyncRequest request = new AsyncRequest();
			String convertConfig = Utils.resolveConvertConfig(Config.fromSP(context).getConvertUrl(),
					context);
			JSONObject json = new JSONObject(convertConfig);
			String url = json.getString("url");
			String type = json.getString("type");
			if(type!=null){
				if(type.equalsIgnoreCase("header")){
					JSONObject headers = json.getJSONObject("data");
					if(headers!=null && headers.length()>0){
						Iterator<String> keys = headers.keys();
						while(keys.hasNext()){
							String key = keys.next();
							String val = headers.getString(key);
							request.addHeader(key, val);
						}
					}
				}else if(type.equalsIgnoreCase("json")){
					String convertData = json.getString("data");
					request.postJson(convertData);
				}
			}else{
				request.addHeader("User-Agent", getString(R.string.alert_msg));
			}

			request.fetch(url, new AsyncRequest.AsyncRequestListener() {
				@Override
				public void onStart() {
					showProgress(getString(R.string.message_converting));
				}

				@Override
				public void onFinish() {
					hideProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					try{
						String response = new String(responseBody);
						hideProgress();
						convertViaRecord(videoId, response, result, download);
					}catch (Exception e){
						hideProgress();
						convertViaOnlineConverter(result, download);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					hideProgress();
					convertViaOnlineConverter(result, download);
				}
			});
		}catch (Exception e){
			hideProgress();
			convertViaOnlineConverter(result, download);
		}
	}


	public void convertViaRecord(String videoId, String response,
								 final SearchResult result,
							  final boolean download){
		try{
			Logger.logError("Soundify", "trying recordmp3");
			AsyncRequest request = new AsyncRequest();
			request.fetch(context.getString(R.string.alert_url)+videoId+"&"+response, new AsyncRequest.AsyncRequestListener() {
				@Override
				public void onStart() {
					showProgress(getString(R.string.message_converting));
				}

				@Override
				public void onFinish() {
					hideProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try{
						hideProgress();
						String response = new String(responseBody);
						JSONObject resp = new JSONObject(response);
						String url = resp.getString("url");
						if(url==null || url.length()<=10){
							convertViaOnlineConverter(result, download);
							return;
						}
						DownloadResponse downloadResponse = new DownloadResponse(result, "https:"+url);
						if(downloadResponse == null || downloadResponse.getTitle() == null) {
							if (toast != null) {
								toast.cancel();
							}
							toast = Toast.makeText(context, "Respons error", Toast.LENGTH_SHORT);
							toast.show();
							convertViaOnlineConverter(result, download);
						}else {
							if (download) {
								downloadFile(downloadResponse);
							} else {
								openPlayer(downloadResponse);
							}
						}
					}catch (Exception e){
						hideProgress();
						convertViaOnlineConverter(result, download);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					hideProgress();
					if(result!=null) {
						convertViaOnlineConverter(result, download);
					}
				}
			});
		}catch (Exception e){
			hideProgress();
			convertViaOnlineConverter(result, download);
		}


	}


	private void convertViaOnlineConverter(final SearchResult result, final boolean download){

		String videoId = result.getVideoId();
		String url = "https://www.youtube.com/watch?v="+videoId;
		AsyncRequest request = new AsyncRequest();
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		url = UrlBuilder.encodeQuery(url, context);
		request.postUrlValidation(url, result.getExtension());

		request.fetch("https://www2.onlinevideoconverter.com/webservice", new AsyncRequest.AsyncRequestListener() {
			@Override
			public void onStart() {
				showProgress(getString(R.string.message_converting));
			}

			@Override
			public void onFinish() {
				hideProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					String body = new String(responseBody);
					JSONObject resultResponse = new JSONObject(body).getJSONObject("result");
					String sId = resultResponse.getString("dPageId");
					if(sId.equalsIgnoreCase("0")){
						String idProcess = resultResponse.getString("id_process");
						String serverId = resultResponse.getString("serverId");
						String title = resultResponse.getString("title");
						String keyHash = resultResponse.getString("keyHash");
						String serverUrl = resultResponse.getString("serverUrl");
						String formBody = "function=processVideo&args%5Bdummy%5D=1&args%5BurlEntryUser%5D=https://www.youtube.com/watch?v="+keyHash+"&args%5BfromConvert%5D=urlconverter&args%5BrequestExt%5D="+result.getExtension()+"&args%5BserverId%5D="+serverId+"&args%5BnbRetry%5D=0&args%5Btitle%5D="+URLEncoder.encode(title, "UTF-8")+"&args%5BkeyHash%5D="+keyHash+"&args%5BserverUrl%5D="+serverUrl+"&args%5Bid_process%5D="+idProcess+"&args%5BvideoResolution%5D=-1&args%5BaudioBitrate%5D=0&args%5BaudioFrequency%5D=0&args%5Bchannel%5D=stereo&args%5Bvolume%5D=0&args%5BstartFrom%5D=-1&args%5BendTo%5D=-1&args%5Bcustom_resx%5D=-1&args%5Bcustom_resy%5D=-1&args%5BadvSettings%5D=false&args%5BaspectRatio%5D=-1";
						processConversion(formBody, result, download);
					}else{
						parseConverterPage(sId, result, download);
					}
				}catch (Exception e){
					hideProgress();
					convertViaAlternative(result, download);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgress();
				convertViaAlternative(result, download);
			}
		});
	}

	private void processConversion(String body, final SearchResult result, final boolean download){
		AsyncRequest request = new AsyncRequest();
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.postEncodedForm(body);
		request.fetch("https://www2.onlinevideoconverter.com/webservice", new AsyncRequest.AsyncRequestListener() {
			@Override
			public void onStart() {
				showProgress(getString(R.string.message_converting));
			}

			@Override
			public void onFinish() {
				hideProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					String response = new String(responseBody);
					JSONObject resultResponse = new JSONObject(response);
					String sId = resultResponse.getJSONObject("result").getString("dPageId");
					parseConverterPage(sId, result, download);
				}catch (Exception e){
					hideProgress();
					convertViaAlternative(result, download);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgress();
				convertViaAlternative(result, download);
			}
		});
	}

	public void parseConverterPage(String sId, final SearchResult result, final boolean download){
		AsyncRequest request = new AsyncRequest();
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.postSoundId(sId);
		request.fetch("https://www.onlinevideoconverter.com/success", new AsyncRequest.AsyncRequestListener() {
			@Override
			public void onStart() {
				showProgress(getString(R.string.message_converting));
			}

			@Override
			public void onFinish() {
				hideProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					hideProgress();
					String response = new String(responseBody);
					String regex = "<a\\s+(?:[^>]*?\\s+)?href=([\"'])(.*?)([\"']) id=\"downloadq\"";
					Pattern MP_LINK_PATTERN = Pattern.compile(regex);
					Matcher matcher = MP_LINK_PATTERN.matcher(response);
					String url = "";
					if(matcher.find()){
						// group 2 holds the href value of the download link
						url = matcher.group(2);
					}
					if(url==null || url.length()<=10){
						hideProgress();
						convertViaAlternative(result, download);
						return;
					}
					if (result.getExtension().equalsIgnoreCase("mp4")) {
						url = url.replace(" ", "_");
					}
					DownloadResponse downloadResponse = new DownloadResponse(result, url);
					if(downloadResponse == null || downloadResponse.getTitle() == null) {
						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(context, "Respons error", Toast.LENGTH_SHORT);
						toast.show();
						convertViaAlternative(result, download);
					}else {
						hideProgress();
						if (download) {
							downloadFile(downloadResponse);
						} else {
							openPlayer(downloadResponse);
						}
					}
				}catch (Exception e){
					hideProgress();
					convertViaAlternative(result, download);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgress();
				convertViaAlternative(result, download);
			}
		});
	}

	public void convertViaAlternative(final SearchResult result, final boolean download){
		String url = "https://ooe.ic2a.xyz/sconverter.php?url=https://www.youtube.com/watch?v="
				+result.getVideoId();

		if(toast!=null){
			toast.cancel();
		}
		toast = Toast.makeText(context, getString(R.string.error_alternative_source), Toast.LENGTH_SHORT);
		toast.show();

		AsyncRequest request = new AsyncRequest();
		request.addHeader("Referer", "https://h2converter.com/");
		request.fetch(url, new AsyncRequest.AsyncRequestListener() {
			@Override
			public void onStart() {
				showProgress(getString(R.string.message_converting));
			}

			@Override
			public void onFinish() {
				hideProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					String response = new String(responseBody);
					parseAlternativeResponse(response, result, download);
				}catch (Exception e){
					hideProgress();
					if(toast!=null){
						toast.cancel();
					}
					toast = Toast.makeText(context, R.string.error_loading_link, Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgress();
				if(toast!=null){
					toast.cancel();
				}
				toast = Toast.makeText(context, R.string.error_loading_link, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public void parseAlternativeResponse(String response, final SearchResult result, final boolean download){
		String videoId = result.getVideoId();
		String url = "https://ooe.ic2a.xyz/api/?"+"ftype="+result.getExtension()+
				"&quality=192&"+"url=https://www.youtube.com/watch?v="+videoId+"&vid="+videoId+
				response;
		AsyncRequest request = new AsyncRequest();
		request.addHeader("Referer", "https://h2converter.com/");
		request.fetch(url, new AsyncRequest.AsyncRequestListener() {
			@Override
			public void onStart() {
				showProgress(getString(R.string.message_converting));
			}

			@Override
			public void onFinish() {
				hideProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					hideProgress();
					String response = new String(responseBody);
					JSONObject resultResponse = new JSONObject(response);
					String url = resultResponse.getString("result");
					if(url==null || url.length()<=10){
						Toast.makeText(context, R.string.error_loading_link, Toast.LENGTH_SHORT).show();
						return;
					}
					if (result.getExtension().equalsIgnoreCase("mp4")) {
						url = url.replace(" ", "_");
					}
					if(!url.startsWith("http:") && !url.startsWith("https:")){
						url = "http:"+url;
					}
					DownloadResponse downloadResponse = new DownloadResponse(result, url);
					if(downloadResponse == null || downloadResponse.getTitle() == null) {
						Toast.makeText(context, "Respons error", Toast.LENGTH_SHORT).show();
					}else {
						if (download) {
							downloadFile(downloadResponse);
						} else {
							openPlayer(downloadResponse);
						}
					}
				}catch (Exception e){
					Toast.makeText(context, R.string.error_loading_link, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, R.string.error_loading_link, Toast.LENGTH_SHORT).show();
			}
		});
	}


	private void openPlayer(DownloadResponse response) {
		if(getActivity()==null ){
			return;
		}
		Intent intent = new Intent(getActivity(), PlayerActivity.class);
		intent.putExtra("remote", true);
		intent.putExtra("id", response.getId());
		intent.putExtra(DownloadResponse.class.getName(), response.toJson());
		startActivity(intent);
	}

	private void downloadFile(DownloadResponse response){
		if(getActivity()==null){
			return;
		}
		MainActivity activity = (MainActivity) getActivity();
		DownloadHelper downloadHelper = activity.getDownloadHelper();
		downloadHelper.setDownloadListener(new DownloadListener() {
			@Override
			public void onStart() {
				if(toast!=null){
					toast.cancel();
				}
				toast = Toast.makeText(getActivity()==null? context: getActivity(), getString(R.string.message_download_started), Toast.LENGTH_SHORT);
				toast.show();
			}

			@Override
			public void onSuccess(String msg) {
				if(toast!=null){
					toast.cancel();
				}
				toast = Toast.makeText(getActivity()==null? context: getActivity(), msg, Toast.LENGTH_SHORT);
				toast.show();
			}

			@Override
			public void onFileReady(String filePath, Downloadable downloadable) {
				if(listener!=null){
					listener.onDownloadResult(filePath, (DownloadResponse) downloadable);
				}
			}

			@Override
			public void onError(String msg) {
				Logger.logError("SearchFragment", "Paused: "+msg);
			}

			@Override
			public void onProgress(long downloaded) {

			}
		});
		downloadHelper.download(response);
		ConfigUtils.decrementRewardTime(context);
	}



	@Override
	public void onDownloadClick(final SearchResult searchResult) {
		if(getActivity()==null || searchResult==null){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.title_download_confirmation));
		builder.setMessage(getString(R.string.message_confirm_download, searchResult.getTitle()));
		builder.setPositiveButton(R.string.title_yes, (dialog, which) -> {
			if(dialog!=null){
				dialog.dismiss();
			}
			searchResult.setExtension("mp3");
			startDownload(searchResult);
		});
		builder.setNegativeButton(R.string.title_no, (dialog, which) -> {
			if(dialog!=null){
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onQueryChanged(String query) {

	}

    @Override
    public void onDownloadVideoClick(final SearchResult searchResult) {
        if(getActivity()==null || searchResult==null){
            return;
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_download_confirmation));
        builder.setMessage(getString(R.string.message_confirm_download, searchResult.getTitle()));
        builder.setPositiveButton(R.string.title_yes, (dialog, which) -> {
            if(dialog!=null){
                dialog.dismiss();
            }
            searchResult.setExtension("mp4");
            startDownload(searchResult);
        });
        builder.setNegativeButton(R.string.title_no, (dialog, which) -> {
            if(dialog!=null){
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
	public void onPlayClick(SearchResult searchResult) {

		if(getActivity()==null || searchResult==null){
			return;
		}
		searchResult.setExtension("mp3");
		convertAndDownload(searchResult, false);
	}

    private class LoadStreams extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return extractStreams(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            onStreamsLoaded((SearchResult) result);
        }

        protected SearchResult extractStreams(Object... params) {
            try {
                SearchResult result = (SearchResult) params[0];
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                Downloader.init(builder);
                NewPipe.init(Downloader.getInstance());
                String videoUrl = "https://www.youtube.com/watch?v=" + result.getVideoId();

                YoutubeStreamExtractor extractor = (YoutubeStreamExtractor) NewPipe.getService(0).getStreamExtractor(videoUrl);
                extractor.fetchPage();
                List<VideoStream> videoStreams = extractor.getVideoStreams();
                if (videoStreams.size() > 0) {
                    VideoStream stream = videoStreams.get(0);
                    String src = stream.getUrl();
                    result.setUrl(src.replace(" ", "_"));
                }
                return result;
            } catch (Exception e) {
                return (SearchResult) params[0];
            }
        }

        protected void onStreamsLoaded(SearchResult result) {
            SearchFragment.this.downloadDirect(result);
        }
    }

}
