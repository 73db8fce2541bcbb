/*
 * Binds the series info layout, whose root is a FrameLayout, to typed fields. inflate builds the
 * tree with no parent and hands it to bind. bind finds each of the 36 required child views by id,
 * throws if any is missing, and passes them to the private constructor together with a null
 * llSearch. Three lists are DpadRecyclerView instances and one container is a ShimmerFrameLayout.
 * The binding only looks views up and sets nothing on them, so adapters, text and visibility are
 * left to the caller.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.k4.k4protv.R;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

/**
 * Typed view holder for R.layout.activity_series_info. llSearch has no view in this layout, so it
 * is null.
 */
public final class ActivitySeriesInfoBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the inflated root to it; getRoot returns this
   * reference.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivMovieBackdrop;

  /**
   * A plain View bound to view_main_shadow_bottom_up. Only its presence is checked, so any View
   * subclass under that id fits.
   */
  @NonNull
  public final View viewMainShadowBottomUp;

  /**
   * Bound to the id R.id.layout; the field name simply repeats the id.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ConstraintLayout clMovieInfo;

  @NonNull
  public final ImageView ivMoviePoster;

  @NonNull
  public final TextView tvMovieName;

  /**
   * ivFavourite and ivAddToFav are separate ImageViews, bound to iv_favourite and iv_add_to_fav;
   * updating one does not touch the other.
   */
  @NonNull
  public final ImageView ivFavourite;

  @NonNull
  public final TextView tvMovieRating;

  @NonNull
  public final TextView tvMovieReleaseDate;

  @NonNull
  public final TextView tvMovieDuration;

  @NonNull
  public final TextView tvVideoQualityName;

  @NonNull
  public final TextView tvAudioQualityName;

  @NonNull
  public final TextView tvMovieDirectorTitle;

  @NonNull
  public final TextView tvMovieDirector;

  @NonNull
  public final TextView tvMovieGenreTitle;

  @NonNull
  public final TextView tvMovieGenre;

  @NonNull
  public final TextView tvMovieDesc;

  /**
   * clWatchNow, clSeasons and clAddToFav are ConstraintLayouts, each listed with an icon and a
   * label field. The binding keeps the container and its children as independent references.
   */
  @NonNull
  public final ConstraintLayout clWatchNow;

  @NonNull
  public final ImageView ivWatchNow;

  @NonNull
  public final TextView tvWatchNow;

  @NonNull
  public final TextView tvSeasonEpisode;

  /**
   * A ProgressBar found by pb_button_recent_watch. Like every field here, the binding sets no
   * state on it.
   */
  @NonNull
  public final ProgressBar pbButtonRecentWatch;

  @NonNull
  public final ConstraintLayout clSeasons;

  @NonNull
  public final ImageView ivSeasons;

  @NonNull
  public final TextView tvSeasons;

  @NonNull
  public final ImageView ivSeasonsArrow;

  @NonNull
  public final ConstraintLayout clAddToFav;

  @NonNull
  public final ImageView ivAddToFav;

  @NonNull
  public final TextView tvAddToFav;

  @NonNull
  public final TextView tvEpisodes;

  /**
   * A DpadRecyclerView found only by id; its adapter and layout manager come from the caller.
   */
  @NonNull
  public final DpadRecyclerView rvEpisodes;

  @NonNull
  public final TextView tvCastAndCrew;

  @NonNull
  public final DpadRecyclerView rvCastAndCrew;

  @NonNull
  public final TextView tvRelatedMovies;

  /**
   * The heading field uses the id tv_related_movies and this list uses rv_related_series. The ids
   * in bind, not the field names, decide which views these are.
   */
  @NonNull
  public final DpadRecyclerView rvRelatedSeries;

  /**
   * A ShimmerFrameLayout from the Facebook shimmer library. bind only checks that it exists and
   * does not start or stop any effect.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  /**
   * bind passes a literal null instead of looking up an id, so this stays null even if the layout
   * holds such a view; callers need a null check.
   */
  @Nullable
  public final LinearLayout llSearch;

  /**
   * Called only from bind, with arguments in field order. Swapping two arguments of the same type
   * would still compile but bind the wrong views.
   */
  private ActivitySeriesInfoBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivMovieBackdrop, @NonNull View viewMainShadowBottomUp,
      @NonNull ConstraintLayout layout, @NonNull ConstraintLayout clMovieInfo,
      @NonNull ImageView ivMoviePoster, @NonNull TextView tvMovieName,
      @NonNull ImageView ivFavourite, @NonNull TextView tvMovieRating,
      @NonNull TextView tvMovieReleaseDate, @NonNull TextView tvMovieDuration,
      @NonNull TextView tvVideoQualityName, @NonNull TextView tvAudioQualityName,
      @NonNull TextView tvMovieDirectorTitle, @NonNull TextView tvMovieDirector,
      @NonNull TextView tvMovieGenreTitle, @NonNull TextView tvMovieGenre,
      @NonNull TextView tvMovieDesc, @NonNull ConstraintLayout clWatchNow,
      @NonNull ImageView ivWatchNow, @NonNull TextView tvWatchNow,
      @NonNull TextView tvSeasonEpisode, @NonNull ProgressBar pbButtonRecentWatch,
      @NonNull ConstraintLayout clSeasons, @NonNull ImageView ivSeasons,
      @NonNull TextView tvSeasons, @NonNull ImageView ivSeasonsArrow,
      @NonNull ConstraintLayout clAddToFav, @NonNull ImageView ivAddToFav,
      @NonNull TextView tvAddToFav, @NonNull TextView tvEpisodes,
      @NonNull DpadRecyclerView rvEpisodes, @NonNull TextView tvCastAndCrew,
      @NonNull DpadRecyclerView rvCastAndCrew, @NonNull TextView tvRelatedMovies,
      @NonNull DpadRecyclerView rvRelatedSeries, @NonNull ShimmerFrameLayout shimmerLayout,
      @Nullable LinearLayout llSearch) {
    this.rootView = rootView;
    this.ivMovieBackdrop = ivMovieBackdrop;
    this.viewMainShadowBottomUp = viewMainShadowBottomUp;
    this.layout = layout;
    this.clMovieInfo = clMovieInfo;
    this.ivMoviePoster = ivMoviePoster;
    this.tvMovieName = tvMovieName;
    this.ivFavourite = ivFavourite;
    this.tvMovieRating = tvMovieRating;
    this.tvMovieReleaseDate = tvMovieReleaseDate;
    this.tvMovieDuration = tvMovieDuration;
    this.tvVideoQualityName = tvVideoQualityName;
    this.tvAudioQualityName = tvAudioQualityName;
    this.tvMovieDirectorTitle = tvMovieDirectorTitle;
    this.tvMovieDirector = tvMovieDirector;
    this.tvMovieGenreTitle = tvMovieGenreTitle;
    this.tvMovieGenre = tvMovieGenre;
    this.tvMovieDesc = tvMovieDesc;
    this.clWatchNow = clWatchNow;
    this.ivWatchNow = ivWatchNow;
    this.tvWatchNow = tvWatchNow;
    this.tvSeasonEpisode = tvSeasonEpisode;
    this.pbButtonRecentWatch = pbButtonRecentWatch;
    this.clSeasons = clSeasons;
    this.ivSeasons = ivSeasons;
    this.tvSeasons = tvSeasons;
    this.ivSeasonsArrow = ivSeasonsArrow;
    this.clAddToFav = clAddToFav;
    this.ivAddToFav = ivAddToFav;
    this.tvAddToFav = tvAddToFav;
    this.tvEpisodes = tvEpisodes;
    this.rvEpisodes = rvEpisodes;
    this.tvCastAndCrew = tvCastAndCrew;
    this.rvCastAndCrew = rvCastAndCrew;
    this.tvRelatedMovies = tvRelatedMovies;
    this.rvRelatedSeries = rvRelatedSeries;
    this.shimmerLayout = shimmerLayout;
    this.llSearch = llSearch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // The detached root built by inflate, or the view given to bind.
    return rootView;
  }

  @NonNull
  public static ActivitySeriesInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the tree stays detached until the caller adds getRoot().
    return bind(inflater.inflate(R.layout.activity_series_info, null, false));
  }

  @NonNull
  public static ActivitySeriesInfoBinding bind(@NonNull View rootView) {
    // findChildViewById searches the subtree below rootView, not rootView itself, at any depth.
    ImageView ivMovieBackdrop = ViewBindings.findChildViewById(rootView, R.id.iv_movie_backdrop);
    View viewMainShadowBottomUp = ViewBindings.findChildViewById(rootView,
        R.id.view_main_shadow_bottom_up);
    ConstraintLayout layout = ViewBindings.findChildViewById(rootView, R.id.layout);
    ConstraintLayout clMovieInfo = ViewBindings.findChildViewById(rootView, R.id.cl_movie_info);
    ImageView ivMoviePoster = ViewBindings.findChildViewById(rootView, R.id.iv_movie_poster);
    TextView tvMovieName = ViewBindings.findChildViewById(rootView, R.id.tv_movie_name);
    ImageView ivFavourite = ViewBindings.findChildViewById(rootView, R.id.iv_favourite);
    TextView tvMovieRating = ViewBindings.findChildViewById(rootView, R.id.tv_movie_rating);
    TextView tvMovieReleaseDate = ViewBindings.findChildViewById(rootView,
        R.id.tv_movie_release_date);
    TextView tvMovieDuration = ViewBindings.findChildViewById(rootView, R.id.tv_movie_duration);
    TextView tvVideoQualityName = ViewBindings.findChildViewById(rootView,
        R.id.tv_video_quality_name);
    TextView tvAudioQualityName = ViewBindings.findChildViewById(rootView,
        R.id.tv_audio_quality_name);
    TextView tvMovieDirectorTitle = ViewBindings.findChildViewById(rootView,
        R.id.tv_movie_director_title);
    TextView tvMovieDirector = ViewBindings.findChildViewById(rootView, R.id.tv_movie_director);
    TextView tvMovieGenreTitle = ViewBindings.findChildViewById(rootView,
        R.id.tv_movie_genre_title);
    TextView tvMovieGenre = ViewBindings.findChildViewById(rootView, R.id.tv_movie_genre);
    TextView tvMovieDesc = ViewBindings.findChildViewById(rootView, R.id.tv_movie_desc);
    ConstraintLayout clWatchNow = ViewBindings.findChildViewById(rootView, R.id.cl_watch_now);
    ImageView ivWatchNow = ViewBindings.findChildViewById(rootView, R.id.iv_watch_now);
    TextView tvWatchNow = ViewBindings.findChildViewById(rootView, R.id.tv_watch_now);
    TextView tvSeasonEpisode = ViewBindings.findChildViewById(rootView, R.id.tv_season_episode);
    ProgressBar pbButtonRecentWatch = ViewBindings.findChildViewById(rootView,
        R.id.pb_button_recent_watch);
    ConstraintLayout clSeasons = ViewBindings.findChildViewById(rootView, R.id.cl_seasons);
    ImageView ivSeasons = ViewBindings.findChildViewById(rootView, R.id.iv_seasons);
    TextView tvSeasons = ViewBindings.findChildViewById(rootView, R.id.tv_seasons);
    ImageView ivSeasonsArrow = ViewBindings.findChildViewById(rootView, R.id.iv_seasons_arrow);
    ConstraintLayout clAddToFav = ViewBindings.findChildViewById(rootView, R.id.cl_add_to_fav);
    ImageView ivAddToFav = ViewBindings.findChildViewById(rootView, R.id.iv_add_to_fav);
    TextView tvAddToFav = ViewBindings.findChildViewById(rootView, R.id.tv_add_to_fav);
    TextView tvEpisodes = ViewBindings.findChildViewById(rootView, R.id.tv_episodes);
    // The generic lookup casts to the declared type, so a view of another class under rv_episodes
    // throws ClassCastException at this assignment rather than in the null check.
    DpadRecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, R.id.rv_episodes);
    TextView tvCastAndCrew = ViewBindings.findChildViewById(rootView, R.id.tv_cast_and_crew);
    DpadRecyclerView rvCastAndCrew = ViewBindings.findChildViewById(rootView,
        R.id.rv_cast_and_crew);
    TextView tvRelatedMovies = ViewBindings.findChildViewById(rootView, R.id.tv_related_movies);
    DpadRecyclerView rvRelatedSeries = ViewBindings.findChildViewById(rootView,
        R.id.rv_related_series);
    ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView,
        R.id.shimmer_layout);
    // Every lookup above runs before this check. A missing view is reported by layout name only,
    // not by the id that failed.
    if (ivMovieBackdrop == null || viewMainShadowBottomUp == null || layout == null
        || clMovieInfo == null || ivMoviePoster == null || tvMovieName == null
        || ivFavourite == null || tvMovieRating == null || tvMovieReleaseDate == null
        || tvMovieDuration == null || tvVideoQualityName == null || tvAudioQualityName == null
        || tvMovieDirectorTitle == null || tvMovieDirector == null || tvMovieGenreTitle == null
        || tvMovieGenre == null || tvMovieDesc == null || clWatchNow == null || ivWatchNow == null
        || tvWatchNow == null || tvSeasonEpisode == null || pbButtonRecentWatch == null
        || clSeasons == null || ivSeasons == null || tvSeasons == null || ivSeasonsArrow == null
        || clAddToFav == null || ivAddToFav == null || tvAddToFav == null || tvEpisodes == null
        || rvEpisodes == null || tvCastAndCrew == null || rvCastAndCrew == null
        || tvRelatedMovies == null || rvRelatedSeries == null || shimmerLayout == null) {
      throw new NullPointerException("Missing required view in activity_series_info");
    }
    // The root is cast to FrameLayout without a check, and the trailing null fills llSearch.
    return new ActivitySeriesInfoBinding((FrameLayout) rootView, ivMovieBackdrop,
        viewMainShadowBottomUp, layout, clMovieInfo, ivMoviePoster, tvMovieName, ivFavourite,
        tvMovieRating, tvMovieReleaseDate, tvMovieDuration, tvVideoQualityName, tvAudioQualityName,
        tvMovieDirectorTitle, tvMovieDirector, tvMovieGenreTitle, tvMovieGenre, tvMovieDesc,
        clWatchNow, ivWatchNow, tvWatchNow, tvSeasonEpisode, pbButtonRecentWatch, clSeasons,
        ivSeasons, tvSeasons, ivSeasonsArrow, clAddToFav, ivAddToFav, tvAddToFav, tvEpisodes,
        rvEpisodes, tvCastAndCrew, rvCastAndCrew, tvRelatedMovies, rvRelatedSeries, shimmerLayout,
        null);
  }
}
