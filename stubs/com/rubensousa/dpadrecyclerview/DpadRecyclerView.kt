// Small replacement for the unserved com.rubensousa.dpadrecyclerview library, written from its
// callers in this project.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max

/**
 * RecyclerView for D-pad navigation: keeps a selected position, scrolls the selected (focused)
 * item onto the [ParentAlignment] keyline, and can keep focus from leaving through chosen edges.
 * Without a layout manager from XML it installs a LinearLayoutManager whose orientation comes
 * from android:orientation (vertical by default).
 */
open class DpadRecyclerView : RecyclerView {

    /** Duration and interpolator for every smoothScrollBy(dx, dy) of the list. */
    interface SmoothScrollByBehavior {
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int

        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator?
    }

    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    private var selected = 0
    private var pendingSelection = false
    // Whether the list had focus when the pending selection was asked for: scrolling far away
    // recycles the focused item, and focus leaves the list before the new item is laid out.
    private var pendingFocus = false
    private var alignImmediately = false
    private var parentAlignment = ParentAlignment(ParentAlignment.Edge.MIN_MAX, 0, 0.5f, true, false)
    private var extraLayoutSpaceStrategy: ExtraLayoutSpaceStrategy? = null
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null
    private val layoutCompletedListeners = ArrayList<OnLayoutCompletedListener>()
    private var focusOutFront = true
    private var focusOutBack = true
    private var focusOutSideFront = true
    private var focusOutSideBack = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        installLayoutManager(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        installLayoutManager(attrs, defStyleAttr)
    }

    private fun installLayoutManager(attrs: AttributeSet?, defStyleAttr: Int) {
        if (layoutManager != null) return
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.orientation), defStyleAttr, 0)
        val orientation = a.getInt(0, VERTICAL)
        a.recycle()
        layoutManager = DpadLayoutManager(context, orientation)
    }

    fun getSelectedPosition(): Int = selected

    /** Selects [position] at once: the item is scrolled onto the keyline and, if the list has focus, focused. */
    fun setSelectedPosition(position: Int) {
        if (position < 0) return
        selected = position
        val lm = layoutManager ?: return
        val view = lm.findViewByPosition(position)
        if (view != null) {
            focusOrAlign(view)
            return
        }
        pendingSelection = true
        pendingFocus = hasFocus()
        if (lm is LinearLayoutManager) {
            val childSize = getChildAt(0)?.let { if (isVertical()) it.height else it.width } ?: 0
            lm.scrollToPositionWithOffset(position, keylineFromStart() - childSize / 2)
        } else {
            lm.scrollToPosition(position)
        }
    }

    /** Selects [position] with a smooth scroll that ends with the item on the keyline. */
    fun setSelectedPositionSmooth(position: Int) {
        if (position < 0) return
        selected = position
        val lm = layoutManager ?: return
        val scroller = object : LinearSmoothScroller(context) {
            private var found = false

            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
                found = true
                val delta = alignmentDelta(targetView)
                val dx = if (isVertical()) 0 else delta
                val dy = if (isVertical()) delta else 0
                val behavior = smoothScrollBehavior
                val duration = behavior?.configSmoothScrollByDuration(dx, dy)?.takeIf { it > 0 }
                    ?: calculateTimeForDeceleration(abs(delta))
                val interpolator = behavior?.configSmoothScrollByInterpolator(dx, dy) ?: mDecelerateInterpolator
                action.update(dx, dy, max(1, duration), interpolator)
            }

            override fun onStop() {
                super.onStop()
                if (found) post { if (hasFocus()) selectedView()?.requestFocus() }
            }
        }
        scroller.targetPosition = position
        lm.startSmoothScroll(scroller)
    }

    /** Focus may leave the list through its start ([throughFront]) / end ([throughBack]) in the scrolling direction. */
    fun setFocusOutAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutFront = throughFront
        focusOutBack = throughBack
    }

    /** Focus may leave the list sideways: left/top ([throughFront]) or right/bottom ([throughBack]). */
    fun setFocusOutSideAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutSideFront = throughFront
        focusOutSideBack = throughBack
    }

    fun setParentAlignment(alignment: ParentAlignment, smooth: Boolean) {
        parentAlignment = alignment
        selectedView()?.let { scrollMain(alignmentDelta(it), smooth) }
    }

    fun setExtraLayoutSpaceStrategy(strategy: ExtraLayoutSpaceStrategy?) {
        extraLayoutSpaceStrategy = strategy
        requestLayout()
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    fun addOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutCompletedListeners.add(listener)
    }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        val behavior = smoothScrollBehavior ?: return super.smoothScrollBy(dx, dy)
        super.smoothScrollBy(
            dx, dy,
            behavior.configSmoothScrollByInterpolator(dx, dy),
            behavior.configSmoothScrollByDuration(dx, dy)
        )
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        if (child != null) {
            val position = getChildAdapterPosition(child)
            if (position != NO_POSITION) selected = position
        }
        super.requestChildFocus(child, focused)
    }

    /** Focus entering the list from outside goes to the selected item. */
    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        val view = if (hasFocus() || descendantFocusability == FOCUS_BLOCK_DESCENDANTS) null else selectedView()
        val before = views.size
        view?.addFocusables(views, direction, focusableMode)
        if (views.size == before) super.addFocusables(views, direction, focusableMode)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val view = if (isComputingLayout) null else selectedView()
        return view?.requestFocus(direction, previouslyFocusedRect) == true ||
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val result = super.focusSearch(focused, direction)
        if (focused == null || (result != null && isInside(result)) || focusOutAllowed(direction)) return result
        return focused // leaving through this edge is not allowed: focus stays
    }

    private fun isInside(view: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v === this) return true
            v = v.parent as? View
        }
        return false
    }

    private fun focusOutAllowed(direction: Int): Boolean {
        if (direction != FOCUS_UP && direction != FOCUS_DOWN && direction != FOCUS_LEFT && direction != FOCUS_RIGHT) {
            return true
        }
        val vertical = isVertical()
        val lm = layoutManager as? LinearLayoutManager
        val reverse = (lm?.reverseLayout ?: false) xor (!vertical && layoutDirection == LAYOUT_DIRECTION_RTL)
        val towardsStart = direction == FOCUS_UP || direction == FOCUS_LEFT
        val mainAxis = vertical == (direction == FOCUS_UP || direction == FOCUS_DOWN)
        return if (mainAxis) {
            if (towardsStart xor reverse) focusOutFront else focusOutBack
        } else {
            if (towardsStart) focusOutSideFront else focusOutSideBack
        }
    }

    private fun isVertical(): Boolean = (layoutManager as? LinearLayoutManager)?.orientation != HORIZONTAL

    private fun selectedView(): View? = layoutManager?.findViewByPosition(selected)

    /** Focuses [view] when [focus] (by default: when the list has focus; focusing aligns it), then aligns it without animation. */
    private fun focusOrAlign(view: View, focus: Boolean = hasFocus()) {
        if (focus && !view.hasFocus()) {
            alignImmediately = true
            try {
                view.requestFocus()
            } finally {
                alignImmediately = false
            }
        }
        scrollMain(alignmentDelta(view), false)
    }

    /** Keyline distance from the start padding edge in the scrolling direction. */
    private fun keylineFromStart(): Int {
        val a = parentAlignment
        val space = if (isVertical()) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight
        return a.offset + if (a.isFractionEnabled) (space * a.fraction).toInt() else 0
    }

    /** Scroll amount (main axis) that puts the centre of [view] on the parent alignment keyline. */
    private fun alignmentDelta(view: View): Int {
        val lm = layoutManager ?: return 0
        return if (isVertical()) {
            (lm.getDecoratedTop(view) + lm.getDecoratedBottom(view)) / 2 - (paddingTop + keylineFromStart())
        } else {
            val keyline = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                width - paddingRight - keylineFromStart()
            } else {
                paddingLeft + keylineFromStart()
            }
            (lm.getDecoratedLeft(view) + lm.getDecoratedRight(view)) / 2 - keyline
        }
    }

    private fun scrollMain(delta: Int, smooth: Boolean) {
        if (delta == 0) return
        val dx = if (isVertical()) 0 else delta
        val dy = if (isVertical()) delta else 0
        if (smooth) smoothScrollBy(dx, dy) else scrollBy(dx, dy)
    }

    /** A selection waiting for its item is applied after the layout, whatever the layout manager (one from XML too). */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (pendingSelection) {
            pendingSelection = false
            val refocus = pendingFocus
            pendingFocus = false
            post { selectedView()?.let { focusOrAlign(it, refocus || hasFocus()) } }
        }
    }

    private fun onLayoutDone(state: RecyclerView.State) {
        ArrayList(layoutCompletedListeners).forEach { it.onLayoutCompleted(state) }
    }

    private inner class DpadLayoutManager(context: Context, orientation: Int) :
        LinearLayoutManager(context, orientation, false) {

        override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace)
            val strategy = extraLayoutSpaceStrategy ?: return
            extraLayoutSpace[0] = max(extraLayoutSpace[0], strategy.calculateStartExtraLayoutSpace(state))
            extraLayoutSpace[1] = max(extraLayoutSpace[1], strategy.calculateEndExtraLayoutSpace(state))
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            onLayoutDone(state)
        }

        /** A focused (or otherwise requested) child is scrolled onto the keyline instead of just into view. */
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView,
            child: View,
            rect: Rect,
            immediate: Boolean,
            focusedChildVisible: Boolean
        ): Boolean {
            val delta = alignmentDelta(child)
            if (delta == 0) return false
            scrollMain(delta, !immediate && !alignImmediately)
            return true
        }
    }
}
