/*
 * Turns layout resource ids and view tags into binding objects for five layouts.
 * INTERNAL_LAYOUT_ID_LOOKUP maps an R.layout id to a small local code. The single-view
 * getDataBinder switches on that code, checks the root tag, fills the matching binding class from
 * the views collected by ViewDataBinding.mapBindings, and marks it fully dirty. getLayoutId and
 * convertBrIdToString answer lookups from the lookup tables, and collectDependencies lists the
 * base adapters mapper as the one dependency.
 */
package com.torrolin.videospeedchanger;

import bindings.ActivityMainBinding;
import bindings.OnboardingActivityBinding;
import bindings.SplashActivityBinding;
import bindings.WorkActivityBinding;
import bindings.OnboardingItemBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.example.myplayer.opengl.KzgGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import lookup.BrIdLookup;
import lookup.LayoutIdLookup;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, which both
   * binders treat as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYONBOARDING = 2;

  private static final int LAYOUT_ACTIVITYSPLASH = 3;

  private static final int LAYOUT_ACTIVITYWORK = 4;

  private static final int LAYOUT_ONBOARDINGITEM = 5;

  /**
   * Filled once in the static block, and its capacity of 5 matches the five entries. Each put must
   * pair a layout with its own code, or the switch would build the wrong binding class.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.torrolin.videospeedchanger.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.torrolin.videospeedchanger.R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.torrolin.videospeedchanger.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.torrolin.videospeedchanger.R.layout.activity_work, LAYOUT_ACTIVITYWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.torrolin.videospeedchanger.R.layout.onboarding_item, LAYOUT_ONBOARDINGITEM);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Example: the id of activity_splash maps to 3 and enters the LAYOUT_ACTIVITYSPLASH case,
    // while an id missing from the table yields 0, skips the switch and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Only the tag shows which layout variant was inflated, so an untagged view cannot be bound.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // Only the tag ending in _0 is accepted; any other tag for this layout throws
          // IllegalArgumentException.
          if ("layout/activity_main_0".equals(tag)) {
            // mapBindings fills a 25-slot array, and the constructor then reads slots 8, 5, 0, 4,
            // 6 and 7, so these indices and casts must match the layout's views.
            Object[] bindings = ViewDataBinding.mapBindings(component, view, 25, null, ActivityMainBinding.sViewsWithIds);
            ActivityMainBinding binding = new ActivityMainBinding(component, view, (TextView) bindings[8],
                (FrameLayout) bindings[5], (RelativeLayout) bindings[0], (FrameLayout) bindings[4],
                (TextView) bindings[6], (TextView) bindings[7]);
            // Setting every bit of mDirtyFlags makes the first evaluation treat every field as
            // changed.
            binding.mDirtyFlags = -1L;
            // The root's layout tag is cleared once it has been read; setRootTag then ties the
            // binding to the root view, and invalidateAll schedules the first bind.
            binding.rootLayout.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDING: {
          if ("layout/activity_onboarding_0".equals(tag)) {
            Object[] bindings = ViewDataBinding.mapBindings(component, view, 7, null, OnboardingActivityBinding.sViewsWithIds);
            OnboardingActivityBinding binding = new OnboardingActivityBinding(component, view, (TextView) bindings[6],
                (TextView) bindings[5], (ConstraintLayout) bindings[0], (ViewPager2) bindings[2]);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            Object[] bindings = ViewDataBinding.mapBindings(component, view, 3, null, SplashActivityBinding.sViewsWithIds);
            SplashActivityBinding binding = new SplashActivityBinding(component, view, (ConstraintLayout) bindings[0],
                (TextView) bindings[2]);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWORK: {
          if ("layout/activity_work_0".equals(tag)) {
            // This layout needs 42 slots, and its constructor reads ten of them, including slot 11
            // cast to KzgGLSurfaceView, so moving those views in the layout must be matched here.
            Object[] bindings = ViewDataBinding.mapBindings(component, view, 42, null, WorkActivityBinding.sViewsWithIds);
            WorkActivityBinding binding = new WorkActivityBinding(component, view, (FrameLayout) bindings[17],
                (View) bindings[36], (View) bindings[22], (View) bindings[21], (RelativeLayout) bindings[0],
                (RelativeLayout) bindings[8], (View) bindings[39], (View) bindings[25], (View) bindings[24],
                (KzgGLSurfaceView) bindings[11]);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_work is invalid. Received: " + tag);
        }
        case  LAYOUT_ONBOARDINGITEM: {
          if ("layout/onboarding_item_0".equals(tag)) {
            Object[] bindings = ViewDataBinding.mapBindings(component, view, 5, null, OnboardingItemBinding.sViewsWithIds);
            OnboardingItemBinding binding = new OnboardingItemBinding(component, view, (TextView) bindings[4],
                (ImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
            binding.mDirtyFlags = -1L;
            ((LinearLayout) bindings[0]).setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for onboarding_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // With no views there is nothing to inspect, so null comes back before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and a known layout whose first view has no tag
      // throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag absent from LayoutIdLookup gives null, which is turned into 0 here rather than
    // unboxed.
    Integer tmpVal = (Integer) LayoutIdLookup.keys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    String tmpVal = (String) BrIdLookup.keys.get(localId);
    return tmpVal;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
