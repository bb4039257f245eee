/*
 * Draws a bitmap as a centre-cropped fill inside a rounded rectangle, with an optional outline
 * stroke drawn over it. The bitmap sits in a clamped BitmapShader on bitmapPaint, and shaderMatrix
 * scales and centres it. onSizeChanged redoes that step because a bitmap set during construction
 * is scaled against a zero-size view. The stroke properties have setters that update strokePaint
 * and redraw.
 */
package com.talnotec.app.main.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.talnotec.app.R

class RoundedImageView : View {

    private var bitmap: Bitmap? = null
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shaderMatrix = Matrix()

    /**
     * Image resource from the rimv_imageSrc attribute, or NO_RESOURCE_ID when none is given.
     */
    private var resourceId = NO_RESOURCE_ID

    var shouldDrawStroke: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    var strokeWidth: Float = DEFAULT_STROKE_WIDTH
        set(value) {
            field = value
            setupStrokePaint()
            invalidate()
        }

    // Corner radius as a fraction of the view width
    var cornerRadius: Float = DEFAULT_CORNER_RADIUS
        set(value) {
            field = value
            invalidate()
        }

    var strokeColor: Int = DEFAULT_STROKE_COLOR
        set(value) {
            field = value
            setupStrokePaint()
            invalidate()
        }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }
    
    /**
     * These assignments go through the property setters, so each attribute also updates
     * strokePaint and triggers a redraw.
     */
    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0, 0)
            try {
                strokeColor = typedArray.getColor(R.styleable.RoundedImageView_rimv_strokeColor, DEFAULT_STROKE_COLOR)
                strokeWidth = typedArray.getDimension(R.styleable.RoundedImageView_rimv_strokeWidth, DEFAULT_STROKE_WIDTH)
                shouldDrawStroke = typedArray.getBoolean(R.styleable.RoundedImageView_rimv_shouldDrawStroke, true)
                resourceId = typedArray.getResourceId(R.styleable.RoundedImageView_rimv_imageSrc, NO_RESOURCE_ID)
            } finally {
                typedArray.recycle()
            }
        }

        if (resourceId != NO_RESOURCE_ID) {
            setImageResource(resourceId)
        }
        setupBitmapPaint()
        // This call is needed even without attributes, because property defaults are set without
        // running their setters and strokePaint would otherwise keep Paint's own defaults.
        setupStrokePaint()
    }

    /**
     * The bitmap fills the view as a centre-crop, scaled again whenever the view's size changes.
     */
    fun setImageBitmap(image: Bitmap) {
        bitmap = image
        val shader = BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        scaleAndTranslateBitmap(image, shader)
        with(bitmapPaint) { this.shader = shader }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Recomputes the crop for the new size on the shader that bitmapPaint already holds.
        bitmap?.let { scaleAndTranslateBitmap(it, bitmapPaint.shader) }
    }

    fun setImageResource(resId: Int) {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        setImageBitmap(bitmap)
    }

    private fun setupBitmapPaint() {
        with(bitmapPaint) { style = Paint.Style.FILL }
    }

    private fun setupStrokePaint() {
        with(strokePaint) {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = this@RoundedImageView.strokeWidth
        }
    }

    /**
     * The stroke is drawn after the bitmap so it sits on top of the image edge.
     */
    override fun onDraw(canvas: Canvas) {
        drawBitmap(canvas)
        if (shouldDrawStroke) {
            drawStroke(canvas)
        }
    }

    private fun drawBitmap(canvas: Canvas) {
        // With no bitmap, nothing is filled. The corner radius scales with width: a width of 200
        // and a cornerRadius of 0.15 give rx = ry = 30.
        bitmap?.let {
            val canvasRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            val rx = (width * cornerRadius)
            val ry = rx
            canvas.drawRoundRect(canvasRect, rx, ry, bitmapPaint)
        }
    }

    private fun drawStroke(canvas: Canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // view: a width of 5 insets the rectangle by 2.5 on each side.
        val strokeOffset = (strokeWidth / 2)
        val strokeRect = RectF(strokeOffset, strokeOffset, width - strokeOffset, height - strokeOffset)
        val rx = (width * cornerRadius)
        val ry = rx
        canvas.drawRoundRect(strokeRect, rx, ry, strokePaint)
    }

    private fun scaleAndTranslateBitmap(bitmap: Bitmap, shader: Shader) {
        shaderMatrix.reset()
        val bitmapHeight = bitmap.height.toFloat()
        val bitmapWidth = bitmap.width.toFloat()
        val viewWidth = getWidth().toFloat()
        val viewHeight = getHeight().toFloat()
        // The larger ratio makes the bitmap cover the whole view, and the translation centres the
        // overflow. For example, a 200x100 bitmap in a 100x100 view gives a scale of max(0.5, 1) =
        // 1 and a shift of (100 - 200) / 2 = -50 on x, cropping 50 from each side.
        val scale = maxOf(viewWidth / bitmapWidth, viewHeight / bitmapHeight)
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate((viewWidth - (bitmapWidth * scale)) / 2f, (viewHeight - (bitmapHeight * scale)) / 2f)
        shader.setLocalMatrix(shaderMatrix)
    }

    companion object {
        /**
         * Fraction of the view width, not pixels.
         */
        const val DEFAULT_CORNER_RADIUS = 0.15f
        const val DEFAULT_STROKE_COLOR = Color.BLUE
        const val DEFAULT_STROKE_WIDTH = 5f
        /**
         * Default for getResourceId, so an absent attribute loads no image.
         */
        const val NO_RESOURCE_ID = -1
    }
}
