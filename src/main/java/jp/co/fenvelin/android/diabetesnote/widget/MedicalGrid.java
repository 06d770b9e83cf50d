/*
 * A scrollable table view that draws text cells under a fixed top header band and beside a fixed
 * left row-header column. Each entry of data is one column, and its strings run down the rows.
 * Setters store text or sizes, re-measure through measureColumns or measureRowHeaders, then call
 * updateContentSize, whose totals feed onDraw and the scroll-range methods. Drags and flings move
 * the view's scroll position, computeScroll clamps it into scrollOffsetX/Y and tells the listener
 * when the right end is reached, and a press in the header band marks a column that is reported
 * when the finger lifts. onDraw paints cells, then header band, then row-header column, then the
 * corner, so each later layer hides cells scrolled beneath it.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * Acts as its own gesture listener: the GestureDetector built in readAttributes calls back into
 * onDown, onScroll and onFling here.
 */
public class MedicalGrid extends View implements GestureDetector.OnGestureListener
{
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private float paddingLeft;
    /**
     * One Float per column, index-aligned with headers and data; holds text width only, and
     * callers add paddingLeft and paddingRight around it.
     */
    private ArrayList columnWidths;
    private int backColor;
    private int borderColor;
    private int heavyBorderColor;
    private float textSize;
    private int textColor;
    /**
     * ArrayList of ArrayList of String; the outer index is the column and the inner index is the
     * row, as onDraw reads it.
     */
    private ArrayList data;
    private float contentHeight;
    private float contentWidth;
    private Paint paint;
    /**
     * Clamped copy of getScrollX made in computeScroll; drawing and hit-testing use this rather
     * than the raw scroll position.
     */
    private float scrollOffsetX;
    private float scrollOffsetY;
    private int headerBackColor;
    private float headerTextSize;
    /**
     * Each entry is a String[] of header lines, split on "\n" when stored.
     */
    private ArrayList headers;
    private int headerTextColor;
    private IntSelectionListener listener;
    /**
     * -1 means no column is selected.
     */
    private int selectedColumn;
    private int headerSelectBackColor;
    private String headerInformation;
    private ArrayList rowHeaders;
    private ArrayList rowSubHeaders;
    /**
     * Width of each row's main label alone; onDraw uses it as the x offset where that row's
     * sub-label starts.
     */
    private float[] rowHeaderWidths;
    /**
     * Largest main-plus-sub label width over all rows, so every row label fits in the fixed left
     * column.
     */
    private float rowHeaderWidth;
    /**
     * Larger of the rowHeaders and rowSubHeaders sizes; a row exists if either list has an entry
     * for it.
     */
    private int rowCount;
    private String rowHeaderInformation;
    private float rowHeaderSubTextSize;
    private float rowHeaderTextSize;
    /**
     * Per row, the tallest line height among the row-header, row-sub-header and cell text sizes.
     */
    private float[] rowHeights;
    private GestureDetector gestureDetector;
    Scroller scroller;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructed
     * the view.
     */
    final Handler handler;
    // Text alignment flags used by drawAlignedText
    private final int alignTop = 1;
    private final int alignMiddle = 2;
    private final int alignBottom = 4;
    private final int alignLeft = 8;
    private final int alignCenter = 16;
    private final int alignRight = 32;
    /**
     * Horizontal flags are tested right before center, and vertical ones top, then bottom, then
     * middle, so combining two of one axis keeps the first tested.
     */
    private final int alignTopLeft = alignTop | alignLeft;
    private final int alignCenterMiddle = alignCenter | alignMiddle;
    /**
     * Column count last passed to onScrolledToEnd.
     */
    private int lastNotifiedCount;
    
    public MedicalGrid(Context context)
    {
        super(context);
        headerInformation = "";
        headers = new ArrayList();
        rowHeaderInformation = "";
        rowHeaders = new ArrayList();
        rowSubHeaders = new ArrayList();
        data = new ArrayList();
        listener = null;
        rowCount = 0;
        rowHeaderWidth = 0f;
        rowHeaderWidths = null;
        columnWidths = new ArrayList();
        rowHeights = null;
        contentWidth = 0;
        contentHeight = 0;
        handler = new Handler();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        selectedColumn = -1;
        gestureDetector = null;
        scroller = null;
        lastNotifiedCount = 0;
        // Must run after the fields above are set, because the setters it calls measure rows and
        // columns using the lists and paint.
        readAttributes(context, null, 0);
    }
    
    public MedicalGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        headerInformation = "";
        headers = new ArrayList();
        rowHeaderInformation = "";
        rowHeaders = new ArrayList();
        rowSubHeaders = new ArrayList();
        data = new ArrayList();
        listener = null;
        rowCount = 0;
        rowHeaderWidth = 0f;
        rowHeaderWidths = null;
        columnWidths = new ArrayList();
        rowHeights = null;
        contentWidth = 0;
        contentHeight = 0;
        handler = new Handler();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        selectedColumn = -1;
        gestureDetector = null;
        scroller = null;
        lastNotifiedCount = 0;
        // Same initialisation as the one-argument constructor, then attributes are read from the
        // XML set.
        readAttributes(context, attrs, 0);
    }
    
    public MedicalGrid(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        headerInformation = "";
        headers = new ArrayList();
        rowHeaderInformation = "";
        rowHeaders = new ArrayList();
        rowSubHeaders = new ArrayList();
        data = new ArrayList();
        listener = null;
        rowCount = 0;
        rowHeaderWidth = 0f;
        rowHeaderWidths = null;
        columnWidths = new ArrayList();
        rowHeights = null;
        contentWidth = 0;
        contentHeight = 0;
        handler = new Handler();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        selectedColumn = -1;
        gestureDetector = null;
        scroller = null;
        lastNotifiedCount = 0;
        // Same as the other constructors, passing defStyle on so a style attribute can supply
        // defaults.
        readAttributes(context, attrs, defStyle);
    }
    
    /**
     * Clears every width and re-measures from scratch, for when sizes or whole lists change; the
     * column count is the longer of headers and data, so 3 headers with 5 data columns measures
     * indices 0 to 4.
     */
    private void resetColumnWidths()
    {
        columnWidths.clear();
        int length = headers.size();
        if (length < data.size())
        {
            length = data.size();
        }
        // The pre-decrement turns the count into the last index; with both lists empty this is
        // measureColumns(0, -1), which leaves columnWidths empty.
        measureColumns(0, --length);
    }
    
    /**
     * Each column gets the larger of its widest header line at headerTextSize and its widest cell
     * at textSize; for example, a header line of 40 and cells of 25 and 55 give 55.
     */
    private void measureColumns(int startIndex, int endIndex)
    {
        for (int i = startIndex; i <= endIndex; i++)
        {
            paint.setTextSize(headerTextSize);
            float w = 0f;
            if (i < headers.size())
            {
                for (int j = 0; j < ((String[]) headers.get(i)).length; j++)
                {
                    float ww = paint.measureText(((String[]) headers.get(i))[j]);
                    if (w < ww)
                    {
                        w = ww;
                    }
                }
            }
            paint.setTextSize(textSize);
            if (i < data.size())
            {
                for (int j = 0; j < ((ArrayList) data.get(i)).size(); j++)
                {
                    float ww = paint.measureText((String) ((ArrayList) data.get(i)).get(j));
                    if (w < ww)
                    {
                        w = ww;
                    }
                }
            }
            // When the list is still short, zeros fill any gap before index i so later indices
            // stay aligned with headers and data.
            if (columnWidths.size() <= i)
            {
                while (columnWidths.size() < i)
                {
                    columnWidths.add(0f);
                }
                columnWidths.add(w);
            }
            else
            {
                columnWidths.set(i, w);
            }
        }
    }
    
    private void readAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        // Sizes are set before the headers and row headers, so those are measured with the
        // final sizes. When attrs is null each setter gets its default.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.MedicalGrid, defStyle, 0);
        try
        {
            setHeavyBorderColor(a.getColor(StyleableIds.MedicalGrid_heavyBorderColor, 0xff471f00));
            setBorderColor(a.getColor(StyleableIds.MedicalGrid_borderColor, Color.GRAY));
            setTextSize(a.getDimension(StyleableIds.MedicalGrid_textSize, 0f));
            setTextColor(a.getColor(StyleableIds.MedicalGrid_textColor, 0xff150a07));
            setBackColor(a.getColor(StyleableIds.MedicalGrid_backColor, Color.WHITE));
            // Paddings are set before the header and row-header setters below, so the content size
            // those setters compute already includes them.
            setPaddingLeft(a.getDimension(StyleableIds.MedicalGrid_paddingLeft, 0f));
            setPaddingRight(a.getDimension(StyleableIds.MedicalGrid_paddingRight, 0f));
            setPaddingTop(a.getDimension(StyleableIds.MedicalGrid_paddingTop, 0f));
            setPaddingBottom(a.getDimension(StyleableIds.MedicalGrid_paddingBottom, 0f));
            setHeaderTextColor(a.getColor(StyleableIds.MedicalGrid_headerTextColor, Color.BLACK));
            setHeaderBackColor(a.getColor(StyleableIds.MedicalGrid_headerBackColor, 0xffffe697));
            setHeaderSelectBackColor(a.getColor(StyleableIds.MedicalGrid_headerSelectBackColor, 0xffddc677));
            setHeaderTextSize(a.getDimension(StyleableIds.MedicalGrid_headerTextSize, 0f));
            setHeaderInformation(a.getString(StyleableIds.MedicalGrid_headerInformation));
            setHeader(a.getTextArray(StyleableIds.MedicalGrid_header));
            setRowHeaderTextSize(a.getDimension(StyleableIds.MedicalGrid_rowHeaderTextSize, 0f));
            setRowHeaderSubTextSize(a.getDimension(StyleableIds.MedicalGrid_rowHeaderSubTextSize, 0f));
            setRowHeaderInformation(a.getString(StyleableIds.MedicalGrid_rowHeaderInformation));
            setRowHeaders(a.getTextArray(StyleableIds.MedicalGrid_rowHeader), a.getTextArray(StyleableIds.MedicalGrid_rowSubHeader));
        }
        finally
        {
            a.recycle();
        }
        // Sample rows, headers and five data columns give the layout editor something to preview.
        if (isInEditMode())
        {
            setRowHeaderLabels(new String[]{"RowHeader1", "RowHeader2", "RowHeader3", "RowHeader4", "RowHeader5"}, new String[]{"(sub1)", "(sub2)", "(sub3)", "(sub4)", "(sub5)"});
            setHeader(new String[]{"Header1", "Header2", "Header3", "Header4", "Header5"});
            for (int i = 0; i < 5; i++)
            {
                addDataRow(new String[]{"Data1", "Data2", "Data3", "Data4", "Data5"});
            }
        }
        // The gesture detector exists only outside edit mode, while the scroller is created in
        // both.
        if (!isInEditMode())
        {
            gestureDetector = new GestureDetector(this.getContext(), this);
        }
        scroller = new Scroller(this.getContext());
    }
    
    /**
     * Moves the given point so it becomes the chosen edge or centre of the text, then draws at the
     * resulting baseline. For middle, with ascent -20 and descent 5, top moves down by 7.5, so the
     * glyph box is centred on the given y.
     */
    private void drawAlignedText(Canvas canvas, String message, float left, float top, int alignType, Paint paint)
    {
        if ((alignType & alignRight) == alignRight)
        {
            left -= paint.measureText(message);
        }
        else if ((alignType & alignCenter) == alignCenter)
        {
            left -= paint.measureText(message) / 2;
        }
        if ((alignType & alignTop) == alignTop)
        {
            // Ascent is negative, so subtracting it moves the baseline down far enough for the
            // glyph tops to sit at the given y.
            top -= paint.getFontMetrics().ascent;
        }
        else if ((alignType & alignBottom) == alignBottom)
        {
            top -= paint.getFontMetrics().bottom;
        }
        else if ((alignType & alignMiddle) == alignMiddle)
        {
            top -= (paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2;
        }
        canvas.drawText(message, left, top, paint);
    }
    
    /**
     * Rebuilds rowHeaderWidths, rowHeights and rowHeaderWidth from the current label lists and
     * text sizes. If row 0 has a main label of 40 and a sub-label of 30, and row 1 has 50 and
     * none, rowHeaderWidth is 70.
     */
    private void measureRowHeaders()
    {
        rowCount = rowHeaders.size();
        if (rowCount < rowSubHeaders.size())
        {
            rowCount = rowSubHeaders.size();
        }
        rowHeaderWidth = 0f;
        rowHeaderWidths = new float[rowCount];
        rowHeights = new float[rowCount];
        float subHeaderWidth;
        for (int i = 0; i < rowCount; i++)
        {
            paint.setTextSize(rowHeaderTextSize);
            rowHeaderWidths[i] = 0f;
            if (i < rowHeaders.size())
            {
                rowHeaderWidths[i] = paint.measureText((String) rowHeaders.get(i));
            }
            // Row height starts from the main label's line height and is raised below to the
            // sub-label and cell line heights when those are taller.
            rowHeights[i] = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            paint.setTextSize(rowHeaderSubTextSize);
            subHeaderWidth = 0f;
            if (i < rowSubHeaders.size())
            {
                subHeaderWidth = paint.measureText((String) rowSubHeaders.get(i));
            }
            if (rowHeaderWidth < rowHeaderWidths[i] + subHeaderWidth)
            {
                rowHeaderWidth = rowHeaderWidths[i] + subHeaderWidth;
            }
            if (rowHeights[i] < paint.getFontMetrics().bottom - paint.getFontMetrics().top)
            {
                rowHeights[i] = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            }
            paint.setTextSize(textSize);
            if (rowHeights[i] < paint.getFontMetrics().bottom - paint.getFontMetrics().top)
            {
                rowHeights[i] = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            }
        }
    }
    
    /**
     * Each column adds paddingLeft + width + paddingRight, so widths 30 and 50 with padding 4 on
     * each side total 104; rows add the same way with vertical padding. rowHeights must already
     * exist, which the first size-related setter in readAttributes, setTextSize, guarantees by
     * calling measureRowHeaders first.
     */
    private void updateContentSize()
    {
        contentWidth = 0;
        for (int i = 0; i < columnWidths.size(); i++)
        {
            contentWidth += paddingLeft + (Float) columnWidths.get(i) + paddingRight;
        }
        contentHeight = 0;
        for (int i = 0; i < rowHeights.length; i++)
        {
            contentHeight += paddingTop + rowHeights[i] + paddingBottom;
        }
    }
    
    /**
     * Compares against the rejoined header text, so a two-line header matches "a\nb"; returns the
     * first matching index, or -1.
     */
    public int indexOfHeader(String str)
    {
        for (int i = 0; i < headers.size(); i++)
        {
            if (getHeaderText(i).equals(str))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Rebuilds the header text by joining its lines with "\n"; a header stored as an empty array
     * gives "".
     */
    public String getHeaderText(int index)
    {
        String ret = "";
        for (int i = 0; i < ((String[]) headers.get(index)).length; i++)
        {
            ret += ((String[]) headers.get(index))[i];
            if (i != ((String[]) headers.get(index)).length - 1)
            {
                ret += "\n";
            }
        }
        return ret;
    }
    
    /**
     * Replaces an existing header only, since ArrayList.set needs index to exist; null stores an
     * empty header. All columns are then re-measured.
     */
    public void setHeaderText(int index, String str)
    {
        if (str != null)
        {
            headers.set(index, str.split("\n"));
        }
        else
        {
            headers.set(index, new String[0]);
        }
        resetColumnWidths();
        updateContentSize();
    }
    
    /**
     * Replaces the data entry at rowIndex, which onDraw shows as a column. Only that index is
     * re-measured, from scratch, so a narrower replacement also shrinks the width.
     */
    public void setDataRow(int rowIndex, String[] row)
    {
        if (row != null)
        {
            data.set(rowIndex, new ArrayList(Arrays.asList(row)));
        }
        else
        {
            data.set(rowIndex, new ArrayList());
        }
        measureColumns(rowIndex, rowIndex);
        updateContentSize();
    }
    
    /**
     * Entries must be Strings and are split into lines. Only the new indices are measured, so 3
     * existing headers plus 2 new ones measures indices 3 and 4.
     */
    public void appendHeaders(ArrayList newHeaders)
    {
        if (newHeaders == null || newHeaders.size() == 0)
        {
            return;
        }
        for (int i = 0; i < newHeaders.size(); i++)
        {
            headers.add(((String) newHeaders.get(i)).split("\n"));
        }
        measureColumns(headers.size() - newHeaders.size(), headers.size() - 1);
        updateContentSize();
    }
    
    /**
     * Stores toString copies of both arrays, where null clears that list; the two may differ in
     * length, and rowCount takes the longer.
     */
    public void setRowHeaders(CharSequence[] rowHeaderValues, CharSequence[] rowSubHeaderValues)
    {
        rowHeaders.clear();
        if (rowHeaderValues != null)
        {
            for (int i = 0; i < rowHeaderValues.length; i++)
            {
                rowHeaders.add(rowHeaderValues[i].toString());
            }
        }
        rowSubHeaders.clear();
        if (rowSubHeaderValues != null)
        {
            for (int i = 0; i < rowSubHeaderValues.length; i++)
            {
                rowSubHeaders.add(rowSubHeaderValues[i].toString());
            }
        }
        measureRowHeaders();
        updateContentSize();
    }
    
    /**
     * Appends one data entry, which onDraw shows as a new rightmost column whose strings run down
     * the rows; only that new index is measured.
     */
    public void addDataRow(String[] row)
    {
        if (row != null)
        {
            data.add(new ArrayList(Arrays.asList(row)));
        }
        else
        {
            data.add(new ArrayList());
        }
        measureColumns(data.size() - 1, data.size() - 1);
        updateContentSize();
    }
    
    /**
     * Copies each array into a fresh list; null clears that list.
     */
    public void setRowHeaderLabels(String[] rowHeaderValues, String[] rowSubHeaderValues)
    {
        if (rowHeaderValues != null)
        {
            rowHeaders = new ArrayList(Arrays.asList(rowHeaderValues));
        }
        else
        {
            rowHeaders.clear();
        }
        if (rowSubHeaderValues != null)
        {
            rowSubHeaders = new ArrayList(Arrays.asList(rowSubHeaderValues));
        }
        else
        {
            rowSubHeaders.clear();
        }
        measureRowHeaders();
        updateContentSize();
    }
    
    /**
     * Removes the same index from headers, data and columnWidths together so they stay aligned;
     * ArrayList.remove throws if any of the three is too short.
     */
    public void removeRow(int index)
    {
        headers.remove(index);
        data.remove(index);
        columnWidths.remove(index);
        updateContentSize();
    }
    
    /**
     * Entries are String[] or null, and null adds an empty column. Only the appended indices are
     * measured; an empty newData makes the range empty and measures nothing.
     */
    public void appendData(ArrayList newData)
    {
        for (int i = 0; i < newData.size(); i++)
        {
            if (newData.get(i) != null)
            {
                data.add(new ArrayList(Arrays.asList((String[]) newData.get(i))));
            }
            else
            {
                data.add(new ArrayList());
            }
        }
        measureColumns(data.size() - newData.size(), data.size() - 1);
        updateContentSize();
    }
    
    @Override
    protected int computeHorizontalScrollExtent()
    {
        // Works out to the view width minus the fixed left part (paddingLeft twice, plus
        // rowHeaderWidth and paddingRight); with a width of 400 and a fixed part of 100 this gives
        // 300.
        return (int) ((1.0 - (paddingLeft + rowHeaderWidth + paddingRight + paddingLeft) / this.getWidth()) * this.getWidth());
    }
    
    /**
     * Places the thumb by mixing the fixed-part ratio of the range with the scaled scroll offset.
     * With a width of 400, a fixed part of 100 (ratio 0.25), a range of 500 and scrollOffsetX 80,
     * this gives 125 + 60 = 185.
     */
    @Override
    protected int computeHorizontalScrollOffset()
    {
        double widthRatio = (paddingLeft + rowHeaderWidth + paddingRight + paddingLeft) / this.getWidth();
        double offset = widthRatio * computeHorizontalScrollRange();
        offset += (1 - widthRatio) * this.scrollOffsetX;
        return (int) offset;
    }
    
    /**
     * Returns 0 when all columns fit beside the row-header column; otherwise the view width plus
     * the overflow. A width of 400 with a row-header column of 100 leaves 300 visible, so content
     * of 500 gives 400 + 200 = 600. onFling also uses this as its maximum x.
     */
    @Override
    protected int computeHorizontalScrollRange()
    {
        int ret;
        if (contentWidth <= this.getWidth() - paddingLeft - rowHeaderWidth - paddingRight)
        {
            ret = 0;
        }
        else
        {
            ret = (int) (this.getWidth() + contentWidth - (this.getWidth() - paddingLeft - rowHeaderWidth - paddingRight));
        }
        return ret;
    }
    
    @Override
    public void computeScroll()
    {
        // Largest useful x offset, where the last column's right edge meets the view's right edge;
        // with content 500 and 300 visible it is 200.
        float mostLeftPos = contentWidth - (this.getWidth() - (paddingLeft + rowHeaderWidth + paddingRight));
        // Header band height here is paddingTop + 3 × rowHeaderTextSize + paddingBottom, the same
        // formula onDraw and the vertical scroll methods use.
        float maxTopPos = contentHeight - (this.getHeight() - (paddingTop + rowHeaderTextSize * 3 + paddingBottom));
        scrollOffsetX = this.getScrollX();
        // The upper clamp runs before the lower one, so when content is smaller than the visible
        // area (negative maximum) the offset ends at 0.
        if (mostLeftPos < scrollOffsetX)
        {
            scrollOffsetX = mostLeftPos;
        }
        if (scrollOffsetX < 0)
        {
            scrollOffsetX = 0;
        }
        scrollOffsetY = this.getScrollY();
        if (maxTopPos < scrollOffsetY)
        {
            scrollOffsetY = maxTopPos;
        }
        if (scrollOffsetY < 0)
        {
            scrollOffsetY = 0;
        }
        // Fires at the right end, or when everything fits, but only once per data size;
        // lastNotifiedCount blocks repeats until data gains or loses entries. The float equality
        // holds when the clamp above assigned mostLeftPos exactly.
        if ((scrollOffsetX == mostLeftPos || mostLeftPos <= 0) && listener != null && lastNotifiedCount != data.size())
        {
            lastNotifiedCount = data.size();
            listener.onScrolledToEnd(lastNotifiedCount);
        }
    }
    
    @Override
    protected int computeVerticalScrollExtent()
    {
        // Visible height below the header band; with paddings of 4 each and rowHeaderTextSize 20,
        // the band is 68 and a 400-high view gives 332.
        return (int) ((1.0 - (paddingTop + rowHeaderTextSize * 3 + paddingBottom) / this.getHeight()) * this.getHeight());
    }
    
    @Override
    protected int computeVerticalScrollOffset()
    {
        double heightRatio = (paddingTop + rowHeaderTextSize * 3 + paddingBottom) / this.getHeight();
        double offset = heightRatio * computeVerticalScrollRange();
        offset += (1 - heightRatio) * this.scrollOffsetY;
        return (int) offset;
    }
    
    @Override
    protected int computeVerticalScrollRange()
    {
        // View height plus the vertical overflow; unlike the horizontal range there is no zero
        // case, so this falls below the height when the rows fit.
        return (int) (this.getHeight() + (contentHeight - (this.getHeight() - paddingTop - rowHeaderTextSize * 3 - paddingBottom)));
    }
    
    /**
     * Stops any running fling, then, for a press inside the header band, finds the column under
     * the finger. Returning true in both branches lets the detector keep tracking the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        if (!scroller.isFinished())
        {
            scroller.forceFinished(true);
        }
        if (e.getY() < paddingTop + rowHeaderTextSize * 3 + paddingBottom)
        {
            // x measured from the right edge of the row-header column. With scrollOffsetX 20 and
            // padded column widths of 70, column 0 spans -20 to 50 and column 1 spans 50 to 120,
            // so touchX 55 selects column 1.
            float touchX = e.getX() - paddingLeft - rowHeaderWidth - paddingRight;
            float beforeWidth = -scrollOffsetX;
            for (int i = 0; i < headers.size(); i++)
            {
                float w = (Float) columnWidths.get(i) + paddingLeft + paddingRight;
                // Both comparisons are strict, so a press exactly on a column boundary selects
                // nothing.
                if (beforeWidth < touchX && touchX < beforeWidth + w)
                {
                    selectedColumn = i;
                    this.invalidate();
                    break;
                }
                beforeWidth += w;
            }
            return true;
        }
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The clip bounds' top-left equals the current scroll translation; adding it back lets
        // everything below be placed in view coordinates, using scrollOffsetX/Y for the movement
        // instead.
        int screenScrollX = canvas.getClipBounds().left;
        int screenScrollY = canvas.getClipBounds().top;
        float headerHeight = paddingTop + rowHeaderTextSize * 3 + paddingBottom;
        float rowHeaderTotalWidth = paddingLeft + rowHeaderWidth + paddingRight;
        paint.setColor(backColor);
        canvas.drawRect(new Rect(screenScrollX, screenScrollY, screenScrollX + getWidth(), screenScrollY + getHeight()), paint);
        paint.setStrokeWidth(1f);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // x of the first column's text area: after the row-header column and the column's own left
        // padding, shifted by the scroll offset.
        float beforeWidth = rowHeaderTotalWidth + paddingLeft - scrollOffsetX;
        for (int i = 0; i < data.size(); i++)
        {
            // Stops once a column starts past the right edge; the next check skips columns lying
            // wholly under the row-header column.
            if (getWidth() < beforeWidth)
            {
                break;
            }
            if (rowHeaderTotalWidth < beforeWidth + (Float) columnWidths.get(i) + paddingRight)
            {
                // y of the first row's text, just below the header band plus top padding, shifted
                // by the vertical offset.
                float beforeHeight = paddingTop + headerHeight - scrollOffsetY;
                for (int j = 0; j < rowCount; j++)
                {
                    if (getHeight() < beforeHeight)
                    {
                        break;
                    }
                    if (headerHeight < beforeHeight + rowHeights[j] + paddingBottom)
                    {
                        // A column with fewer strings than rows leaves its remaining rows blank.
                        if (j >= ((ArrayList) data.get(i)).size())
                        {
                            break;
                        }
                        drawAlignedText(canvas, (String) ((ArrayList) data.get(i)).get(j), screenScrollX + beforeWidth + (Float) columnWidths.get(i) / 2, screenScrollY + beforeHeight + rowHeights[j] / 2, alignCenterMiddle, paint);
                    }
                    beforeHeight += paddingTop + rowHeights[j] + paddingBottom;
                }
            }
            beforeWidth += paddingLeft + (Float) columnWidths.get(i) + paddingRight;
        }
        // The header band is painted after the cells so cells scrolled up under it are hidden.
        paint.setColor(headerBackColor);
        canvas.drawRect(new Rect((int) rowHeaderTotalWidth + screenScrollX, screenScrollY, screenScrollX + getWidth(), (int) headerHeight + screenScrollY), paint);
        paint.setTextSize(headerTextSize);
        beforeWidth = rowHeaderTotalWidth + paddingLeft - scrollOffsetX;
        for (int i = 0; i < headers.size(); i++)
        {
            if (getWidth() < beforeWidth)
            {
                break;
            }
            if (rowHeaderTotalWidth < beforeWidth + (Float) columnWidths.get(i) + paddingRight)
            {
                if (selectedColumn == i)
                {
                    paint.setColor(headerSelectBackColor);
                    // Starts one pixel right of the column's left padding edge so the highlight
                    // does not cover the previous column's border line.
                    canvas.drawRect(new Rect((int) (screenScrollX + beforeWidth - paddingLeft + 1), screenScrollY, (int) (screenScrollX + beforeWidth + (Float) columnWidths.get(i) + paddingRight), (int) headerHeight + screenScrollY), paint);                    
                }
                paint.setColor(headerTextColor);
                if (i < headers.size())
                {
                    float fontHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                    // Centres a block of lines in the band. With a band of 68 and two lines of
                    // height 24, the first line is centred at 22 and the second at 46, around 34.
                    float startY = (headerHeight - (((String[]) headers.get(i)).length - 1) * fontHeight) / 2;
                    for (int j = 0; j < ((String[]) headers.get(i)).length; j++)
                    {
                        drawAlignedText(canvas, ((String[]) headers.get(i))[j], screenScrollX + beforeWidth + (Float) columnWidths.get(i) / 2, screenScrollY + startY + j * (fontHeight), alignCenterMiddle, paint);
                    }
                }
                paint.setColor(borderColor);
                // Each column's right border spans the full view height, so it also separates
                // cells below the band.
                canvas.drawLine(screenScrollX + beforeWidth + (Float) columnWidths.get(i) + paddingRight, screenScrollY, screenScrollX + beforeWidth + (Float) columnWidths.get(i) + paddingRight, screenScrollY + getHeight(), paint);
            }
            beforeWidth += paddingLeft + (Float) columnWidths.get(i) + paddingRight;
        }
        paint.setColor(backColor);
        // The row-header column background starts below the band and covers cells scrolled left
        // under it.
        canvas.drawRect(new Rect(screenScrollX, screenScrollY + (int) headerHeight, screenScrollX + (int) rowHeaderTotalWidth, screenScrollY + getHeight()), paint);
        float beforeHeight = paddingTop + headerHeight - scrollOffsetY;
        for (int i = 0; i < rowCount; i++)
        {
            if (getHeight() < beforeHeight)
            {
                break;
            }
            if (headerHeight < beforeHeight + rowHeights[i] + paddingBottom)
            {
                paint.setColor(textColor);
                paint.setTextSize(rowHeaderTextSize);
                if (i < rowHeaders.size())
                {
                    drawAlignedText(canvas, (String) rowHeaders.get(i), screenScrollX + paddingLeft, screenScrollY + beforeHeight + rowHeights[i] / 2, alignMiddle | alignLeft, paint);
                }
                paint.setTextSize(rowHeaderSubTextSize);
                if (i < rowSubHeaders.size())
                {
                    // The sub-label starts right where this row's own main label ends, not at a
                    // shared column.
                    drawAlignedText(canvas, (String) rowSubHeaders.get(i), screenScrollX + paddingLeft + rowHeaderWidths[i], screenScrollY + beforeHeight + rowHeights[i] / 2, alignMiddle | alignLeft, paint);
                }
                paint.setColor(borderColor);
                // A border under each row runs across the whole width, through the row-header
                // column as well.
                canvas.drawLine(screenScrollX, screenScrollY + beforeHeight + rowHeights[i] + paddingBottom, screenScrollX + getWidth(), screenScrollY + beforeHeight + rowHeights[i] + paddingBottom, paint);
            }
            beforeHeight += paddingTop + rowHeights[i] + paddingBottom;
        }
        paint.setColor(backColor);
        // The corner is painted last so it covers where the band and the row-header column
        // overlap.
        canvas.drawRect(new Rect(screenScrollX, screenScrollY, screenScrollX + (int) rowHeaderTotalWidth, screenScrollY + (int) headerHeight), paint);
        paint.setColor(textColor);
        paint.setTextSize(headerTextSize);
        drawAlignedText(canvas, headerInformation, screenScrollX + paddingLeft + rowHeaderWidth, screenScrollY + paddingTop, alignTop | alignRight, paint);
        paint.setTextSize(rowHeaderTextSize);
        drawAlignedText(canvas, rowHeaderInformation, screenScrollX + paddingLeft, screenScrollY + headerHeight - paddingBottom, alignLeft | alignBottom, paint);
        paint.setColor(borderColor);
        // Diagonal across the corner from top-left to bottom-right, with headerInformation drawn
        // above it at the right and rowHeaderInformation below it at the left.
        canvas.drawLine(screenScrollX, screenScrollY, paddingLeft + paddingRight + screenScrollX + rowHeaderWidth, screenScrollY + headerHeight, paint);
        paint.setStrokeWidth(2f);
        paint.setColor(heavyBorderColor);
        // Heavy 2-pixel lines mark the bottom of the header band and the right edge of the
        // row-header column.
        canvas.drawLine(screenScrollX, screenScrollY + headerHeight, screenScrollX + getWidth(), screenScrollY + headerHeight, paint);
        canvas.drawLine(screenScrollX + rowHeaderTotalWidth, screenScrollY, screenScrollX + paddingLeft + rowHeaderWidth + paddingRight, screenScrollY + getHeight(), paint);
    }
    
    /**
     * Clears any pending selection so a fling that began in the header reports no column, and
     * keeps only the faster axis. Velocities are negated because the scroller tracks the scroll
     * offset, which moves opposite to the finger.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        selectedColumn = -1;
        if (Math.abs(velocityX) < Math.abs(velocityY))
        {
            velocityX = 0;
        }
        else
        {
            velocityY = 0;
        }
        scroller.fling((int) scrollOffsetX, (int) scrollOffsetY, (int) -velocityX, (int) -velocityY, 0, computeHorizontalScrollRange(), 0, computeVerticalScrollRange());
        // The scroller is only configured here; the posted GridScroller receives this view to act
        // on it.
        handler.post(new GridScroller(this));
        return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Clears the pending selection as onFling does, and keeps only the dominant axis.
        selectedColumn = -1;
        if (Math.abs(distanceX) < Math.abs(distanceY))
        {
            distanceX = 0;
        }
        else
        {
            distanceY = 0;
        }
        // Starts from the clamped offset rather than getScrollX, so a drag that went past an end
        // responds as soon as it reverses.
        scrollTo((int) (scrollOffsetX + distanceX), (int) (scrollOffsetY + distanceY));
        return true;
    }
    
    @Override
    public void onShowPress(MotionEvent e)
    {
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // Returning false lets the finger-up of a tap reach the ACTION_UP branch of onTouchEvent,
        // where the selected column is reported.
        return false;
    }
    
    /**
     * Cancel and up events are handled only when the detector does not consume them. On up, a
     * selection is reported and cleared only when a listener is set; without one it stays set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean ans = true;
        if (!gestureDetector.onTouchEvent(event))
        {
            if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                selectedColumn = -1;
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                if (selectedColumn != -1)
                {
                    if (listener != null)
                    {
                        listener.onColumnSelected(selectedColumn);
                        selectedColumn = -1;
                        this.invalidate();
                    }
                }
            }
            ans = super.onTouchEvent(event);
        }
        return ans;
    }
    
    public void setBackColor(int backColor)
    {
        this.backColor = backColor;
    }
    
    public void setBorderColor(int borderColor)
    {
        this.borderColor = borderColor;
    }
    
    /**
     * Replaces all data; entries are String[] or null, and null becomes an empty column.
     * Re-measuring everything drops widths for columns that no longer exist.
     */
    public void setData(ArrayList newData)
    {
        data.clear();
        for (int i = 0; i < newData.size(); i++)
        {
            if (newData.get(i) != null)
            {
                data.add(new ArrayList(Arrays.asList((String[]) newData.get(i))));
            }
            else
            {
                data.add(new ArrayList());
            }
        }
        resetColumnWidths();
        updateContentSize();
    }
    
    /**
     * Entries must be Strings; each is split into lines, and null clears all headers.
     */
    public void setHeader(ArrayList newHeaders)
    {
        headers.clear();
        if (newHeaders != null)
        {
            for (int i = 0; i < newHeaders.size(); i++)
            {
                headers.add(((String) newHeaders.get(i)).split("\n"));
            }
        }
        resetColumnWidths();
        updateContentSize();
    }
    
    /**
     * Used by readAttributes with the resource text array; each item is converted with toString,
     * then split into lines.
     */
    public void setHeader(CharSequence[] newHeaders)
    {
        headers.clear();
        if (newHeaders != null)
        {
            for (int i = 0; i < newHeaders.length; i++)
            {
                headers.add(newHeaders[i].toString().split("\n"));
            }
        }
        resetColumnWidths();
        updateContentSize();
    }
    
    public void setHeader(String[] newHeaders)
    {
        headers.clear();
        if (newHeaders != null)
        {
            for (int i = 0; i < newHeaders.length; i++)
            {
                headers.add(newHeaders[i].split("\n"));
            }
        }
        resetColumnWidths();
        updateContentSize();
    }
    
    public void setHeaderBackColor(int headerBackColor)
    {
        this.headerBackColor = headerBackColor;
    }
    
    /**
     * Null becomes "" so onDraw always has a string to draw.
     */
    public void setHeaderInformation(String headerInformation)
    {
        if (headerInformation != null)
        {
            this.headerInformation = headerInformation;
        }
        else
        {
            this.headerInformation = "";
        }
    }
    
    public void setHeaderSelectBackColor(int headerSelectBackColor)
    {
        this.headerSelectBackColor = headerSelectBackColor;
    }
    
    public void setHeaderTextColor(int headerTextColor)
    {
        this.headerTextColor = headerTextColor;
    }
    
    /**
     * A non-positive size falls back to 12 × density, which is 24 px at density 2. Columns are
     * re-measured because header widths depend on this size; the band height does not, as it uses
     * rowHeaderTextSize.
     */
    public void setHeaderTextSize(float headerTextSize)
    {
        if (headerTextSize > 0)
        {
            this.headerTextSize = headerTextSize;
        }
        else
        {
            this.headerTextSize = this.getResources().getDisplayMetrics().density * 12f;
        }
        resetColumnWidths();
        updateContentSize();
    }
    
    public void setHeavyBorderColor(int heavyBorderColor)
    {
        this.heavyBorderColor = heavyBorderColor;
    }
    
    /**
     * Null turns off both column-selection and scrolled-to-end callbacks.
     */
    public void setOnMedicalGridListner(IntSelectionListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Only stores the value; content size picks up a new padding on the next updateContentSize
     * call.
     */
    public void setPaddingBottom(float paddingBottom)
    {
        this.paddingBottom = paddingBottom;
    }
    
    public void setPaddingLeft(float paddingLeft)
    {
        this.paddingLeft = paddingLeft;
    }
    
    public void setPaddingRight(float paddingRight)
    {
        this.paddingRight = paddingRight;
    }
    
    public void setPaddingTop(float paddingTop)
    {
        this.paddingTop = paddingTop;
    }
    
    public void setRowHeaderInformation(String rowHeaderInformation)
    {
        if (rowHeaderInformation != null)
        {
            this.rowHeaderInformation = rowHeaderInformation;
        }
        else
        {
            this.rowHeaderInformation = "";
        }
    }
    
    /**
     * A non-positive size falls back to 10 × density; row widths and heights depend on it, so rows
     * are re-measured.
     */
    public void setRowHeaderSubTextSize(float rowHeaderSubTextSize)
    {
        if (rowHeaderSubTextSize > 0f)
        {
            this.rowHeaderSubTextSize = rowHeaderSubTextSize;
        }
        else
        {
            this.rowHeaderSubTextSize = this.getResources().getDisplayMetrics().density * 10f;
        }
        measureRowHeaders();
        updateContentSize();
    }
    
    /**
     * A non-positive size falls back to 12 × density. Besides row label sizes, this value sets the
     * header band height, as three times the size plus vertical padding.
     */
    public void setRowHeaderTextSize(float rowHeaderTextSize)
    {
        if (rowHeaderTextSize > 0f)
        {
            this.rowHeaderTextSize = rowHeaderTextSize;
        }
        else
        {
            this.rowHeaderTextSize = this.getResources().getDisplayMetrics().density * 12f;
        }
        measureRowHeaders();
        updateContentSize();
    }
    
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }
    
    /**
     * Cell text sets both row heights and column widths, so both are re-measured before the
     * content size is updated.
     */
    public void setTextSize(float textSize)
    {
        if (textSize > 0)
        {
            this.textSize = textSize;
        }
        else
        {
            this.textSize = this.getResources().getDisplayMetrics().density * 12f;
        }
        measureRowHeaders();
        resetColumnWidths();
        updateContentSize();
    }
}
