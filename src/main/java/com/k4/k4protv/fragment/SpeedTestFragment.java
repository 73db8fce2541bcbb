/*
 * Runs a network speed test screen: a click on the start button hides it and starts a worker
 * thread that waits for a server-list handler, picks the closest server not in the blacklist, and
 * then runs ping, download and upload tests one after another. The worker polls the tests on a
 * timer and posts each reading to the UI thread, which updates the text values, redraws one line
 * chart per test and turns the needle to the angle from getPositionByRate. The handler, the worker
 * thread and the needle positions are fields shared by the worker, the UI thread and the lifecycle
 * callbacks. onStop and onDestroyView interrupt and drop the handler and the worker, and onStart
 * restarts a run that was in progress. A run that completes, times out or finds no usable host
 * shows the button again so the user can restart.
 */
package com.k4.k4protv.fragment;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.Fragment;

import com.k4.k4protv.R;
import com.k4.k4protv.databinding.FragmentSpeedTestBinding;
import com.k4.k4protv.utils.Common;
import com.k4.k4protv.utils.DownloadTest;
import com.k4.k4protv.utils.GetSpeedTestHandler;
import com.k4.k4protv.utils.HttpUploadTest;
import com.k4.k4protv.utils.PingTest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every UI change from the worker goes through runOnUiThread inside try/catch blocks.
 * requireActivity and requireContext throw instead of returning null when the fragment is
 * detached, so the catch blocks absorb that case and the update is skipped.
 */
public final class SpeedTestFragment extends Fragment {

    /**
     * Captured in onCreateView and later used to resolve theme colours, both when a run starts and
     * in the focus listener.
     */
    private Context context;
    /**
     * Set in onCreateView; the worker's posted lambdas and the click and focus listeners all
     * dereference it on the UI thread.
     */
    private FragmentSpeedTestBinding binding;
    /**
     * Created and started lazily by initiateSpeedTest and reused by later runs. The worker polls
     * its isFinished and reads its server maps and own coordinates. onStop drops it only while it
     * is alive, and onDestroyView always drops it, so the next run builds a fresh one.
     */
    private GetSpeedTestHandler getSpeedTestHandler;
    /**
     * Holds the most recent needle animation; a new one replaces it on every download or upload
     * reading.
     */
    private RotateAnimation rotate;
    /**
     * Each server whose detail list holds one of these strings at index 5 is skipped when the
     * closest server is chosen. It starts empty in onCreateView and can be replaced through the
     * setter; when null, no server is skipped.
     */
    private HashSet<String> tempBlackList;
    /**
     * Needle angle reached by the previous reading; it is the start angle of the next rotation.
     * The worker writes it after posting each animation.
     */
    private int lastPosition;
    /**
     * Needle angle for the current reading, written by the worker from getPositionByRate before it
     * copies both angles into finals for the UI lambda.
     */
    private int position;
    /**
     * The worker running the current test. initiateSpeedTest starts a new one only when this is
     * null or no longer alive, so at most one worker runs at a time.
     */
    private Thread th;

    /**
     * Picks the nearest test server and runs the ping, download and upload tests in a
     * separate thread, updating the gauge, the values and the charts while they run.
     */
    private void initiateSpeedTest() {
        // Resolved before the worker starts: the colour of each chart line and of the fill
        // below it.
        int lineColor = Common.INSTANCE.getColorAccordingToTheme(context, R.attr.md_theme_primary_fixed_dim);
        int fillColor = Common.INSTANCE.getColorAccordingToTheme(context, R.attr.md_ref_palette_primary40);
        try {
            // The handler is started only when it is created here. A handler kept from an earlier
            // run is not started again, and if it already reports finished the wait loop below
            // passes at once and its server data is reused.
            if (getSpeedTestHandler == null) {
                getSpeedTestHandler = new GetSpeedTestHandler();
                getSpeedTestHandler.start();
            }
            if (getSpeedTestHandler != null) {
                if (binding != null) {
                    binding.graphChart.setVisibility(View.VISIBLE);
                }
                final DecimalFormat dec = new DecimalFormat("#.##");
                // A second call while a worker is still alive does nothing, so repeated clicks or
                // an onStart during a run cannot start a parallel test.
                if (th == null || !th.isAlive()) {
                    th = new Thread(() -> {
                        // Budget for the wait on the handler: 600 polls of 100 ms give it about 60
                        // seconds before the no-connection message is shown.
                        int pollsLeft = 600;
                        try {
                            if (requireActivity() != null && requireContext() != null)
                                requireActivity().runOnUiThread(() -> {
                                    try {
                                        binding.tvLocation.setText(requireContext().getResources().getString(R.string.ping_based));
                                    } catch (Exception ignored) {
                                    }
                                });
                        } catch (Exception ignored) {
                        }
                        // The loop also ends when another thread sets the field to null, as onStop
                        // does; the null check further down then ends the worker without touching
                        // the UI.
                        while (getSpeedTestHandler != null && !getSpeedTestHandler.isFinished()) {
                            pollsLeft--;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignored) {
                                // An interrupt from destroyThread ends the worker here without any
                                // UI change, so the button stays hidden and onStart can restart
                                // the run.
                                return;
                            }
                            if (pollsLeft <= 0) {
                                try {
                                    if (requireActivity() != null && requireContext() != null) {
                                        requireActivity().runOnUiThread(() -> {
                                            try {
                                                Common.INSTANCE.showToast(requireContext(), getString(R.string.no_connection));
                                                binding.llButton.setVisibility(View.VISIBLE);
                                                binding.llLocation.setVisibility(View.GONE);
                                                binding.llButton.requestFocus();
                                                binding.testButton.setText(getResources().getString(R.string.restart_test));
                                            } catch (Exception ignored) {
                                            }
                                        });
                                    }

                                } catch (Exception ignored) {
                                }
                                // Dropping the handler after a timeout makes the next run create
                                // and start a new one instead of waiting on this one again.
                                getSpeedTestHandler = null;
                                return;
                            }
                        }

                        final HashMap<Integer, String> serverUrls;
                        final HashMap<Integer, List<String>> serverDetails;
                        double selfLat = 0;
                        double selfLon = 0;
                        int best = 0;
                        double bestDist = 0.0;
                        if (getSpeedTestHandler != null) {
                            serverUrls = getSpeedTestHandler.getKeyMap();
                            serverDetails = getSpeedTestHandler.getValueMap();

                            Double lat = getSpeedTestHandler.getLatSelf();
                            if (lat != null)
                                selfLat = lat;
                            Double lon = getSpeedTestHandler.getLonSelf();
                            if (lon != null)
                                selfLon = lon;

                            // Starting minimum: a server is chosen only if its distance is below
                            // this value. If none is, best stays 0 and bestDist stays 0.0.
                            double minDistance = 19349458;
                            if (serverUrls != null && serverUrls.keySet() != null) {
                                for (Integer key : serverUrls.keySet()) {

                                    // A server with no detail list is looked up as null, so it is
                                    // skipped only if the set contains null.
                                    if (tempBlackList != null) {
                                        List<String> values = serverDetails != null ? serverDetails.get(key) : null;
                                        if (tempBlackList.contains(values != null ? values.get(5) : null))
                                            continue;
                                    }

                                    // The own position stays at 0,0 for any coordinate the handler
                                    // does not provide.
                                    Location source = new Location("Source");
                                    source.setLatitude(selfLat);
                                    source.setLongitude(selfLon);

                                    List<String> ls = serverDetails != null ? serverDetails.get(key) : null;
                                    // Index 0 of the detail list is parsed as latitude and index 1
                                    // as longitude; a null entry leaves that coordinate at the
                                    // Location default.
                                    Location dest = new Location("Dest");
                                    if (ls != null && ls.get(0) != null)
                                        dest.setLatitude(Double.parseDouble(ls.get(0)));
                                    if (ls != null && ls.get(1) != null)
                                        dest.setLongitude(Double.parseDouble(ls.get(1)));
                                    // Location.distanceTo gives the great-circle distance in
                                    // metres.
                                    double distance = source.distanceTo(dest);

                                    // The strict comparison keeps the first of several equally
                                    // distant servers, in HashMap iteration order.
                                    if (minDistance > distance) {
                                        best = key;
                                        minDistance = distance;
                                        bestDist = distance;
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                        // If no server was chosen, this falls back to an empty url and an empty
                        // info list. An empty url leaves the download and upload tests null, and
                        // the run ends below.
                        String hostUrl = serverUrls != null ? serverUrls.get(best) : null;
                        final String url = hostUrl != null ? hostUrl : "";
                        List<String> hostInfo = serverDetails != null ? serverDetails.get(best) : null;
                        final List<String> info = hostInfo != null ? hostInfo : new ArrayList<>();
                        // Copied to a final so the UI lambda can use it. It is in metres and shown
                        // in km with up to two decimals, e.g. 12345.6 m becomes 12.3456 and is
                        // shown as "12.35".
                        final double hostDistance = bestDist;

                        try {
                            if (requireActivity() != null)
                                requireActivity().runOnUiThread(() -> {
                                    try {
                                        if (!info.isEmpty() && info.get(2) != null) {
                                            binding.tvLocation.setText(String.format("Host Location: %s [Distance: %s km]", info.get(2), new DecimalFormat("#.##").format(hostDistance / 1000)));
                                        }
                                    } catch (Exception ignored) {
                                    }
                                });
                        } catch (Exception ignored) {
                        }

                        XYSeriesRenderer renderer = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        fill.setColor(fillColor);
                        renderer.addFillOutsideLine(fill);
                        renderer.setDisplayChartValues(false);
                        renderer.setShowLegendItem(false);
                        renderer.setColor(lineColor);
                        renderer.setLineWidth(3);

                        // The ping chart hides labels and axes (fully transparent axis colour,
                        // margins with alpha 0). It differs from the download and upload charts
                        // only in allowing panning.
                        XYMultipleSeriesRenderer multiPingRenderer = new XYMultipleSeriesRenderer();
                        multiPingRenderer.setXLabels(0);
                        multiPingRenderer.setYLabels(0);
                        multiPingRenderer.setZoomEnabled(false);
                        multiPingRenderer.setXAxisColor(Color.parseColor("#00000000"));
                        multiPingRenderer.setYAxisColor(Color.parseColor("#00000000"));
                        multiPingRenderer.setPanEnabled(true, true);
                        multiPingRenderer.setZoomButtonsVisible(false);
                        multiPingRenderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
                        multiPingRenderer.addSeriesRenderer(renderer);

                        // Same line width, colours and fill as the ping series, so all three
                        // charts look alike.
                        XYSeriesRenderer rendererD = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine fillD = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        fillD.setColor(fillColor);
                        rendererD.addFillOutsideLine(fillD);
                        rendererD.setDisplayChartValues(false);
                        rendererD.setColor(lineColor);
                        rendererD.setShowLegendItem(false);
                        rendererD.setLineWidth(3);

                        XYMultipleSeriesRenderer multiDownloadRenderer = new XYMultipleSeriesRenderer();
                        multiDownloadRenderer.setXLabels(0);
                        multiDownloadRenderer.setYLabels(0);
                        multiDownloadRenderer.setZoomEnabled(false);
                        multiDownloadRenderer.setXAxisColor(Color.parseColor("#00000000"));
                        multiDownloadRenderer.setYAxisColor(Color.parseColor("#00000000"));
                        multiDownloadRenderer.setPanEnabled(false, false);
                        multiDownloadRenderer.setZoomButtonsVisible(false);
                        multiDownloadRenderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
                        multiDownloadRenderer.addSeriesRenderer(rendererD);

                        XYSeriesRenderer rendererU = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine fillU = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        fillU.setColor(fillColor);
                        rendererU.addFillOutsideLine(fillU);
                        rendererU.setDisplayChartValues(false);
                        rendererU.setColor(lineColor);
                        rendererU.setShowLegendItem(false);
                        rendererU.setLineWidth(3);

                        XYMultipleSeriesRenderer multiUploadRenderer = new XYMultipleSeriesRenderer();
                        multiUploadRenderer.setXLabels(0);
                        multiUploadRenderer.setYLabels(0);
                        multiUploadRenderer.setZoomEnabled(false);
                        multiUploadRenderer.setXAxisColor(Color.parseColor("#00000000"));
                        multiUploadRenderer.setYAxisColor(Color.parseColor("#00000000"));
                        multiUploadRenderer.setPanEnabled(false, false);
                        multiUploadRenderer.setZoomButtonsVisible(false);
                        multiUploadRenderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
                        multiUploadRenderer.addSeriesRenderer(rendererU);
                        try {
                            if (requireActivity() != null)
                                requireActivity().runOnUiThread(() -> {
                                    try {
                                        // Resets the three values and removes chart views left
                                        // from a previous run before the first reading arrives.
                                        binding.pingText.setText("0 ms");
                                        binding.ping.removeAllViews();
                                        binding.downText.setText("0 Mbps");
                                        binding.download.removeAllViews();
                                        binding.uplText.setText("0 Mbps");
                                        binding.upload.removeAllViews();
                                    } catch (Exception ignored) {
                                    }
                                });
                        } catch (Exception ignored) {
                        }

                        // Reading histories, one point per poll, appended by the worker. Each UI
                        // redraw copies the list before iterating while the worker keeps
                        // appending.
                        List<Double> rateList = new ArrayList<>();
                        List<Double> dlRateList = new ArrayList<>();
                        List<Double> upRateList = new ArrayList<>();

                        PingTest createdPing = null;
                        DownloadTest createdDownload = null;
                        HttpUploadTest createdUpload = null;
                        try {
                            // Index 6 of the host details, with ":8080" removed, is the ping
                            // target. On an empty info list get(6) throws, the catch leaves ping
                            // null, and the run ends with showHostProblem.
                            createdPing = new PingTest(info.get(6).replace(":8080", ""), 6);
                            // The last element of the split is the final path segment.
                            // String.replace removes every occurrence of that text in the url, not
                            // only the trailing one.
                            String[] links = url.split("/");
                            if (!url.isEmpty()) {
                                // the download test uses the server url without its last path segment
                                createdDownload = new DownloadTest(url.replace(links[links.length - 1], ""));
                                // The upload test gets the full server url.
                                createdUpload = new HttpUploadTest(url);
                            }
                        } catch (Exception ignored) {
                        }
                        // Final copies so the posted lambdas can capture the three tests.
                        final PingTest ping = createdPing;
                        final DownloadTest download = createdDownload;
                        final HttpUploadTest upload = createdUpload;
                        // Without a server to test against, the run ends with the host problem.
                        if (ping == null || download == null || upload == null) {
                            try {
                                requireActivity().runOnUiThread(this::showHostProblem);
                            } catch (Exception ignored) {
                            }
                            return;
                        }

                        // The finished flags are updated only at the end of each iteration. Each
                        // pass therefore acts on the status seen by the previous poll, and a final
                        // value is drawn one pass after the test is seen finished.
                        boolean pingTestStarted = false;
                        boolean pingTestFinished = false;
                        boolean downloadTestStarted = false;
                        boolean downloadTestFinished = false;
                        boolean uploadTestStarted = false;
                        boolean uploadTestFinished = false;

                        while (true) {
                            // Ping starts on the first pass. Download starts on the pass after
                            // ping is seen finished, and upload on the pass after download, so the
                            // three tests never overlap.
                            if (!pingTestStarted) {
                                if (ping != null)
                                    ping.start();
                                pingTestStarted = true;
                            }
                            if (pingTestFinished && !downloadTestStarted) {
                                if (download != null)
                                    download.start();
                                downloadTestStarted = true;
                            }
                            if (downloadTestFinished && !uploadTestStarted) {
                                if (upload != null)
                                    upload.start();
                                uploadTestStarted = true;
                            }

                            // Once ping is finished, every later pass rewrites pingText with the
                            // average. An average below 1 ms truncates to 0, counts as an error,
                            // and leaves the last instant value shown.
                            if (pingTestFinished) {
                                try {
                                    if (ping != null && (int) ping.getAvgRtt() == 0) {
                                        System.out.println("Ping error...");
                                    } else {
                                        if (requireActivity() != null)
                                            requireActivity().runOnUiThread(() -> {
                                                try {
                                                    if (ping != null)
                                                        binding.pingText.setText(dec.format(ping.getAvgRtt()) + " ms");
                                                } catch (Exception ignored) {
                                                }
                                            });
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                // While ping runs, each poll appends the instant round-trip time
                                // to the history and shows it.
                                Double rate = null;
                                if (ping != null)
                                    rate = ping.getInstantRtt();
                                rateList.add(Objects.requireNonNull(rate));
                                try {
                                    if (requireActivity() != null)
                                        requireActivity().runOnUiThread(() -> {
                                            try {
                                                if (ping != null)
                                                    binding.pingText.setText(dec.format(ping.getInstantRtt()) + " ms");
                                            } catch (Exception ignored) {
                                            }
                                        });
                                } catch (Exception ignored) {
                                }

                                try {
                                    if (requireActivity() != null)
                                        requireActivity().runOnUiThread(() -> {
                                            // Each redraw builds a new chart view from the whole
                                            // history and inserts it at index 0 of the container.
                                            // Earlier views stay until the reset at the start of
                                            // the next run.
                                            try {
                                                XYSeries series = new XYSeries("");
                                                series.setTitle("");
                                                List<Double> rateListCloned = new ArrayList<>(rateList);
                                                int index = 0;
                                                for (Double rates : rateListCloned) {
                                                    series.add(index, rates);
                                                    index++;
                                                }
                                                XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                                                dataset.addSeries(series);

                                                if (requireContext() != null) {
                                                    GraphicalView chartView = ChartFactory.getLineChartView(requireContext(), dataset, multiPingRenderer);
                                                    binding.ping.addView(chartView, 0);
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        });
                                } catch (Exception ignored) {
                                }
                            }

                            // The download branch is reached only after ping has been seen
                            // finished, so its readings never mix with ping polling.
                            if (pingTestFinished) {
                                if (downloadTestFinished) {
                                    // A final rate below 1 Mbps truncates to 0 and is treated as
                                    // an error, so the last instant rate stays on screen.
                                    if ((download != null && (int) download.getFinalDownloadRate() == 0)) {
                                        System.out.println("Download error...");
                                    } else {
                                        try {
                                            if (requireActivity() != null)
                                                requireActivity().runOnUiThread(() -> {
                                                    try {
                                                        if (download != null)
                                                            binding.downText.setText(dec.format(download.getFinalDownloadRate()) + " Mbps");
                                                    } catch (Exception ignored) {
                                                    }
                                                });
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } else {
                                    // While download runs, each poll records the instant rate,
                                    // moves the needle and redraws the chart.
                                    try {
                                        Double instantDownloadRate = null;
                                        if (download != null)
                                            instantDownloadRate = download.getInstantDownloadRate();
                                        Double dlRate = Objects.requireNonNull(instantDownloadRate);
                                        dlRateList.add(dlRate);
                                        // Maps the rate to a needle angle, e.g. 20 Mbps gives 90 +
                                        // 30 = 120.
                                        position = getPositionByRate(dlRate);
                                        // The fields change again on the next poll, possibly
                                        // before this lambda runs, so the angles are frozen here.
                                        final int fromPosition = lastPosition, toPosition = position;
                                        if (requireActivity() != null)
                                            requireActivity().runOnUiThread(() -> {
                                                try {
                                                    // Rotates the needle about its centre from the
                                                    // previous angle to the new one over 100 ms, the
                                                    // same as the poll interval once ping is done.
                                                    rotate = new RotateAnimation(fromPosition, toPosition, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                    rotate.setInterpolator(new LinearInterpolator());
                                                    rotate.setDuration(100);
                                                    if (binding != null) {
                                                        binding.barSpeed.startAnimation(rotate);
                                                    }
                                                    if (download != null)
                                                        binding.downText.setText(dec.format(download.getInstantDownloadRate()) + " Mbps");
                                                } catch (Exception ignored) {
                                                }
                                            });
                                    } catch (Exception ignored) {
                                    }
                                    // Updated on the worker even when posting failed, so the next
                                    // animation starts from this angle.
                                    lastPosition = position;

                                    try {
                                        if (requireActivity() != null)
                                            requireActivity().runOnUiThread(() -> {
                                                try {
                                                    XYSeries series = new XYSeries("");
                                                    series.setTitle("");
                                                    List<Double> rateListCloned = new ArrayList<>(dlRateList);
                                                    int index = 0;
                                                    for (Double rates : rateListCloned) {
                                                        series.add(index, rates);
                                                        index++;
                                                    }
                                                    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                                                    dataset.addSeries(series);
                                                    if (requireContext() != null) {
                                                        GraphicalView chartView = ChartFactory.getLineChartView(requireContext(), dataset, multiDownloadRenderer);
                                                        binding.download.addView(chartView, 0);
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            });
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            if (downloadTestFinished) {
                                if (uploadTestFinished) {
                                    // The final upload rate replaces the instant one unless it
                                    // truncates to 0, i.e. is below 1 Mbps.
                                    if (!(upload != null && (int) upload.getFinalUploadRate() == 0)) {
                                        try {
                                            if (requireActivity() != null)
                                                requireActivity().runOnUiThread(() -> {
                                                    try {
                                                        if (upload != null)
                                                            binding.uplText.setText(dec.format(upload.getFinalUploadRate()) + " Mbps");
                                                    } catch (Exception ignored) {
                                                    }
                                                });
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } else {
                                    // While upload runs, each poll records the instant rate, moves
                                    // the needle and redraws the chart.
                                    Double instantUploadRate = null;
                                    if (upload != null)
                                        instantUploadRate = upload.getInstantUploadRate();
                                    Double upRate = Objects.requireNonNull(instantUploadRate);
                                    upRateList.add(upRate);

                                    position = getPositionByRate(upRate);
                                    final int fromPosition = lastPosition, toPosition = position;

                                    try {
                                        if (requireActivity() != null)
                                            requireActivity().runOnUiThread(() -> {
                                                try {
                                                    rotate = new RotateAnimation(fromPosition, toPosition, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                    rotate.setInterpolator(new LinearInterpolator());
                                                    rotate.setDuration(100);
                                                    if (binding != null) {
                                                        binding.barSpeed.startAnimation(rotate);
                                                    }
                                                    binding.uplText.setText(dec.format(upload.getInstantUploadRate()) + " Mbps");
                                                } catch (Exception ignored) {
                                                }
                                            });
                                    } catch (Exception ignored) {
                                    }
                                    lastPosition = position;

                                    try {
                                        if (requireActivity() != null)
                                            requireActivity().runOnUiThread(() -> {
                                                try {
                                                    XYSeries series = new XYSeries("");
                                                    series.setTitle("");
                                                    List<Double> rateListCloned = new ArrayList<>(upRateList);
                                                    int index = 0;
                                                    for (Double rates : rateListCloned) {
                                                        double y = rates;
                                                        // The first point of the upload chart is drawn at 0
                                                        // whatever was measured, so the curve starts from
                                                        // the baseline.
                                                        if (index == 0) {
                                                            y = 0.0;
                                                        }
                                                        series.add(index, y);
                                                        index++;
                                                    }
                                                    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                                                    dataset.addSeries(series);
                                                    if (requireContext() != null) {
                                                        GraphicalView chartView = ChartFactory.getLineChartView(requireContext(), dataset, multiUploadRenderer);
                                                        binding.upload.addView(chartView, 0);
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            });
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            // All three tests are seen finished and their final values were posted
                            // earlier in this pass. The button comes back with the restart label
                            // and the loop ends; th stays set but dead, so the next click creates
                            // a new worker.
                            if (pingTestFinished && downloadTestFinished && uploadTestFinished) {
                                try {
                                    if (requireActivity() != null) {
                                        requireActivity().runOnUiThread(() -> {
                                            try {
                                                binding.llButton.setVisibility(View.VISIBLE);
                                                binding.llLocation.setVisibility(View.GONE);
                                                binding.testButton.setText(getResources().getString(R.string.restart_test));
                                                binding.llButton.requestFocus();
                                            } catch (Exception ignored) {
                                            }
                                        });
                                    }
                                } catch (Exception ignored) {
                                }
                                break;
                            }

                            // All three tests are non-null here because of the check before the
                            // loop.
                            if (ping.isFinished())
                                pingTestFinished = true;
                            if (download.isFinished())
                                downloadTestFinished = true;
                            if (upload.isFinished())
                                uploadTestFinished = true;
                            // Polls every 300 ms while ping runs and every 100 ms afterwards. An
                            // interrupt (the screen stopped) ends the run.
                            if (pingTestStarted && !pingTestFinished) {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException ignored) {
                                    return;
                                }
                            } else {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ignored) {
                                    return;
                                }
                            }
                        }
                    });
                    th.start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the UI thread. It restores the button and hides the location row but keeps the
     * button's current label, unlike the timeout and completion paths, which set the restart text.
     */
    private void showHostProblem() {
        try {
            binding.llButton.setVisibility(View.VISIBLE);
            binding.llLocation.setVisibility(View.GONE);
            binding.llButton.requestFocus();
            Common.INSTANCE.showToast(requireContext(), getResources().getString(R.string.problem_host));
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the position value based on the given megabits per second (Mbps) rate.
     * The position value determines the angle of the speedometer needle.
     *
     * @param rate The rate in Mbps.
     * @return The position value corresponding to the rate.
     */
    public final int getPositionByRate(double rate) {
        // Each band joins the next at its upper bound: 10 gives 90, 30 gives 150, 50 gives 180 and
        // 100 gives 240. For example, 5 Mbps gives 30 + 30 = 60, 40 gives 150 + 15 = 165 and 75
        // gives 180 + 30 = 210. The int casts truncate, so 0.05 Mbps gives 1.
        if (rate <= 1) {
            return (int) (rate * 30);
        } else if (rate <= 10) {
            return 30 + (int) (rate * 6);
        } else if (rate <= 30) {
            return 90 + (int) ((rate - 10) * 3);
        } else if (rate <= 50) {
            return 150 + (int) ((rate - 30) * 1.5);
        } else if (rate <= 100) {
            // The last band covers 50 to 100 Mbps with 1.2 degrees per Mbps, so 60 degrees span
            // the final 50 Mbps.
            return 180 + (int) ((rate - 50) * 1.2);
        }
        // Above 100 Mbps the needle stays at the end of the scale.
        return 240;
    }

    private void initialize() {
        // In night mode the meter uses speedtest_meter; otherwise it uses the black-text variant.
        if (Common.INSTANCE.getNightMode(getActivity())) {
            if (binding != null) {
                if (binding.ivSpeedtestMeter != null) {
                    binding.ivSpeedtestMeter.setImageResource(R.drawable.speedtest_meter);
                }
            }
        } else {
            if (binding != null) {
                if (binding.ivSpeedtestMeter != null) {
                    binding.ivSpeedtestMeter.setImageResource(R.drawable.speedtest_meter_black_text);
                }
            }
        }

        if (binding != null && binding.llButton != null) {
            // The listener acts only on views tagged "ll_button", recolouring the button text as
            // focus moves.
            binding.llButton.setOnFocusChangeListener(new OnFocusChangeAccountListener());
        }

        if (binding != null && binding.llButton != null) {
            // Hiding the button here marks a run as in progress; onStart uses that GONE state to
            // decide whether to restart a run that was stopped.
            binding.llButton.setOnClickListener(v -> {
                if ((binding != null && binding.llButton != null)) {
                    binding.llButton.setVisibility(View.GONE);
                }

                if (binding != null && binding.llLocation != null) {
                    binding.llLocation.setVisibility(View.VISIBLE);
                }

                initiateSpeedTest();
            });
        }
    }

    /**
     * The worker ends at its next sleep once interrupted. th is cleared only if the thread was
     * still alive.
     */
    private void destroyThread() {
        try {
            if (th != null) {
                if (th != null && th.isAlive()) {
                    th.interrupt();
                    // Clearing th lets the next initiateSpeedTest create a new worker. A dead
                    // thread left in th is replaced too, since isAlive is false.
                    th = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding, context and the blacklist are set before initialize, because the listeners and
        // the worker use them.
        binding = FragmentSpeedTestBinding.inflate(inflater, container, false);
        context = requireContext();
        // A new empty set each time the view is created, replacing any set given earlier through
        // the setter.
        tempBlackList = new HashSet<>();

        initialize();
        return binding.getRoot();
    }

    /** A run that onStop cut short starts again. */
    @Override
    public void onStart() {
        super.onStart();
        // A GONE button means a run was started and has not yet shown its end, and the worker
        // check prevents a second thread when one is still alive.
        if (binding != null && binding.llButton.getVisibility() == View.GONE && (th == null || !th.isAlive()))
            initiateSpeedTest();
    }

    @Override
    public void onDestroy() {
        try {
            // destroyThread does nothing when th is null or already dead, so calling it again
            // after onStop or onDestroyView has no effect.
            destroyThread();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            // Unlike onStop, this drops the handler even when it is no longer alive, so a
            // recreated view always starts with a fresh handler.
            if (getSpeedTestHandler != null) {
                if (getSpeedTestHandler != null && getSpeedTestHandler.isAlive()) {
                    getSpeedTestHandler.interrupt();
                }
                getSpeedTestHandler = null;
            }
        } catch (Exception ignored) {
        }

        try {
            destroyThread();
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        try {
            // Only a live handler is interrupted and dropped here. A finished one is kept, so a
            // run restarted in onStart reuses its server data without waiting.
            if (getSpeedTestHandler != null) {
                if (getSpeedTestHandler != null && getSpeedTestHandler.isAlive()) {
                    getSpeedTestHandler.interrupt();
                    getSpeedTestHandler = null;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            destroyThread();
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    /**
     * Switches the test button's text colour as focus moves on the button row.
     */
    public final class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(@Nullable View v, boolean hasFocus) {
            // Focused: the button text turns white.
            if (hasFocus) {
                try {
                    if (v != null && Objects.equals(v.getTag(), "ll_button")) {
                        if ((binding != null) && (binding.testButton != null)) {
                            binding.testButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                try {
                    // Unfocused: the text colour comes from the theme attribute, resolved each
                    // time focus is lost.
                    int textColor = Common.INSTANCE.getColorAccordingToTheme(context, R.attr.blackAndWhiteText);
                    if (v != null && Objects.equals(v.getTag(), "ll_button")) {
                        if ((binding != null) && (binding.testButton != null)) {
                            binding.testButton.setTextColor(textColor);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Moves focus to the button row, which also triggers the focus listener to recolour the button
     * text.
     */
    public final void requestFocusFirstItem() {
        try {
            if (binding != null) {
                if (binding.llButton != null) {
                    binding.llButton.requestFocus();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Nullable
    public final GetSpeedTestHandler getGetSpeedTestHandler() {
        return getSpeedTestHandler;
    }

    /**
     * The next initiateSpeedTest uses a handler set here as is and does not call start on it,
     * because it only starts handlers it creates itself.
     */
    public final void setGetSpeedTestHandler(@Nullable GetSpeedTestHandler getSpeedTestHandler) {
        this.getSpeedTestHandler = getSpeedTestHandler;
    }

    public final int getLastPosition() {
        return lastPosition;
    }

    /**
     * The value set here is the start angle of the next needle rotation.
     */
    public final void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Nullable
    public final RotateAnimation getRotate() {
        return rotate;
    }

    public final void setRotate(@Nullable RotateAnimation rotate) {
        this.rotate = rotate;
    }

    @Nullable
    public final HashSet<String> getTempBlackList() {
        return tempBlackList;
    }

    /**
     * The new set is consulted the next time a server is chosen; null turns off skipping.
     */
    public final void setTempBlackList(@Nullable HashSet<String> tempBlackList) {
        this.tempBlackList = tempBlackList;
    }

}
