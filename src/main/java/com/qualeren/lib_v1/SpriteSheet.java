/*
 * Loads a binary sprite-animation asset and draws its frames with OpenGL ES 1.x. The constructor
 * parses regions (texture rectangles), parts (frames built from placed, flipped or rotated
 * regions) and sequences (part indices per animation). On a part's first draw, its quads and
 * texture coordinates are built in local coordinates into per-part float buffers and cached; later
 * draws only rewind and reuse them. drawBatched copies a part into GameSurfaceView's shared
 * buffers and flushes them when full, while drawTintedRotated draws one part directly with its own
 * matrix, colour and rotation. setTexture must be called before a part is first drawn.
 */
package com.qualeren.lib_v1;

import android.content.Context;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * spriteX 格式动画 使用类
 *
 * @see android.opengl.GLSurfaceView
 * @see android.opengl.GLSurfaceView.Renderer
 */
final public class SpriteSheet {

    private static int transforms[][] = new int[][]{
            {6, 5, 2, 1,},
            {7, 4, 3, 0,},
            {4, 7, 0, 3,},
            {5, 6, 1, 2,},
            {1, 2, 5, 6,},
            {0, 3, 4, 7,},
            {3, 0, 7, 4,},
            {2, 1, 6, 5,}};
    /**
     * Number of parts read from the asset; also the length of vertexCounts and of both buffer
     * arrays.
     */
    private int partCount;
    private int sequenceCount;
    private int regionCount;
    /**
     * Four shorts per region; the draw code uses [0],[1] as the top-left pixel and [2],[3] as
     * width and height. Read only when the packed bit is clear.
     */
    private short[][] regions;
    /**
     * Each row holds [0] row length, [1] frame count, [2] offsets flag, [3] an int from the file
     * cut to short, then one part index per frame, or two shorts per frame when the flag is 1.
     */
    private short[][] sequences;
    /**
     * Each row holds [0] row length, [1] entry count, [2] fragment count, [3] attach count,
     * [4]-[7] four raw shorts, then four shorts per entry (region index, x, y, transform index),
     * then the fragment and attach data.
     */
    private short[][] parts;
    /**
     * Cached per-part vertex positions in local part coordinates, 12 floats per entry, filled on a
     * part's first draw.
     */
    private FloatBuffer[] vertexBuffers;
    private FloatBuffer[] texCoordBuffers;
    /**
     * Vertices cached per part; 0 means the part's buffers are not built yet, and each entry adds
     * 6.
     */
    private int[] vertexCounts;
    private float scaleX;
    private float scaleY;
    /**
     * Degrees, as passed to glRotatef.
     */
    private float rotation;
    private float red;
    private float green;
    private float blue;
    private float alpha;
    private int posX;
    private int posY;
    private Texture texture;
    /**
     * Set only after the whole asset has parsed without error.
     */
    private boolean loaded;
    private boolean packed;
    private int currentSequence;
    private int currentPart;

    public SpriteSheet(String spritePath, Context context) {
        scaleX = scaleY = 1.0f;
        rotation = 0.0f;
        red = green = blue = alpha = 1.0f;
        texture = null;
        loadSprite(spritePath, context);
        // Allocated after loadSprite because partCount is known only then; if parsing failed
        // before the count was read, the array is empty.
        vertexCounts = new int[partCount];
    }

    /**
     * Wraps the frame by the sequence's frame count and reads the part index. For example, frame
     * count 3 and frame 7 give frameIndex 1, read from slot 5 without offsets or slot 6 with them.
     * A frame count of 0 throws ArithmeticException.
     */
    private int lookupFrame(int sequence, int frame) {
        int frameIndex = frame % this.getFrameCount(sequence);
        boolean hasOffset = (sequences[sequence][2] == 1);
        return hasOffset ? sequences[sequence][4 + (frameIndex * 2)] : sequences[sequence][4 + frameIndex];
    }

    /**
     * Writes in the same V0, V1, V2, V3, V2, V1 order the quad methods use for positions, so each
     * pair lines up with its vertex: V0=(u0,v0), V1=(u1,v0), V2=(u0,v1), V3=(u1,v1).
     */
    private void putTexCoords(float u0, float v0, float u1, float v1, int part) {
        //纹理坐标
        //三角形 A （V0, V1, V2)
        //三角形 B （V1, V2, V3)
        //V0
        texCoordBuffers[part].put(u0);
        texCoordBuffers[part].put(v0);

        //V1
        texCoordBuffers[part].put(u1);
        texCoordBuffers[part].put(v0);

        //V2
        texCoordBuffers[part].put(u0);
        texCoordBuffers[part].put(v1);

        //V3
        texCoordBuffers[part].put(u1);
        texCoordBuffers[part].put(v1);

        //V2
        texCoordBuffers[part].put(u0);
        texCoordBuffers[part].put(v1);

        //V1
        texCoordBuffers[part].put(u1);
        texCoordBuffers[part].put(v0);
    }


    /**
     * Writes a w by h quad rotated by the given radians about its corner (x, y). For example, at
     * PI/2 (cos 0, sin 1) the corners become (x,y), (x,y+w), (x-h,y), (x-h,y+w).
     */
    private void putRotatedQuad(float x, float y, float w, float h, int part, double rotation) {
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);

        //Transformed Vertex (形状位置顶点坐标）
        vertexBuffers[part].put(x);
        vertexBuffers[part].put(y);

        vertexBuffers[part].put(x + cos * w);
        vertexBuffers[part].put(y + sin * w);

        vertexBuffers[part].put(x - sin * h);
        vertexBuffers[part].put(y + cos * h);

        vertexBuffers[part].put(cos * w - sin * h + x);
        vertexBuffers[part].put(cos * h + sin * w + y);

        vertexBuffers[part].put(x - sin * h);
        vertexBuffers[part].put(y + cos * h);

        vertexBuffers[part].put(x + cos * w);
        vertexBuffers[part].put(y + sin * w);
    }

    /**
     * Like putRotatedQuad, but width is scaled by scaleX and height by scaleY before rotating; a
     * scale of -1 mirrors that side back across the corner (x, y).
     */
    private void putScaledRotatedQuad(float x, float y, float w, float h, int part, double rotation, float scaleX, float scaleY) {
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        float cosX = cos * w * scaleX;
        float sinX = sin * w * scaleX;
        float sinY = sin * h * scaleY;
        float cosY = cos * h * scaleY;
        //Transformed Vertex (形状位置顶点坐标）
        //三角形A （V0, V1, V2)
        vertexBuffers[part].put(x);  //V0
        vertexBuffers[part].put(y);

        vertexBuffers[part].put(x + cosX);  //V1
        vertexBuffers[part].put(y + sinX);

        vertexBuffers[part].put(x - sinY);  //V2
        vertexBuffers[part].put(y + cosY);

        //三角形B （V1, V2, V3)
        vertexBuffers[part].put(cosX - sinY + x);  //V3
        vertexBuffers[part].put(cosY + sinX + y);

        vertexBuffers[part].put(x - sinY); //V2
        vertexBuffers[part].put(y + cosY);

        vertexBuffers[part].put(x + cosX); //V1
        vertexBuffers[part].put(y + sinX);
    }

    /**
     * Each case shifts the corner it passes on so the result fills the same box starting at (x,
     * y): w by h for cases 0-3 and h by w for the quarter turns 4-7. Index values outside 0-7 fall
     * to the untransformed default.
     */
    private void putFlippedQuad(float x, float y, float w, float h, int part, int transformIndex) {
        switch (transformIndex) {
            case 0: // No transform
            default:
                //三角形A（V0,V1,V2)
                vertexBuffers[part].put(x);  //V0
                vertexBuffers[part].put(y);

                vertexBuffers[part].put(x + w); //V1
                vertexBuffers[part].put(y);

                vertexBuffers[part].put(x); //V2
                vertexBuffers[part].put(y + h);

                //三角形B（V1,V2,V3)
                vertexBuffers[part].put(x + w);  //V3
                vertexBuffers[part].put(y + h);

                vertexBuffers[part].put(x);//V2
                vertexBuffers[part].put(y + h);

                vertexBuffers[part].put(x + w); //V1
                vertexBuffers[part].put(y);
                break;
            case 1: // Vertical flip
                // Starting from corner (x, y+h) with height scale -1, the corners are (x,y+h),
                // (x+w,y+h), (x,y), (x+w,y): the rows swap within the same box.
                putScaledRotatedQuad(x, y + h, w, h, part, 0.0, 1, -1);
                break;
            case 2: // Horizontal flip
                putScaledRotatedQuad(x + w, y, w, h, part, 0.0, -1, 1);
                break;
            case 3: // Rotated 180 degrees
                // At PI (cos -1, sin about 0), starting from (x+w, y+h), the far corner lands on
                // (x, y), so the box is unchanged.
                putRotatedQuad(x + w, y + h, w, h, part, Math.PI);
                break;
            case 4: // Rotated -90 degrees with horizontal flip
                // At -PI/2 with width scale -1, starting from (x, y), the corners are (x,y),
                // (x,y+w), (x+h,y), (x+h,y+w).
                putScaledRotatedQuad(x, y, w, h, part, -Math.PI / 2.0, -1, 1);
                break;
            case 5: // Rotated 90 degrees
                // At PI/2, starting from (x+h, y), the corners are (x+h,y), (x+h,y+w), (x,y),
                // (x,y+w): an h by w box starting at (x, y).
                putRotatedQuad(x + h, y, w, h, part, Math.PI / 2.0);
                break;
            case 6: // Rotated -90 degrees
                // At -PI/2 (sin -1), starting from (x, y+w), the corners are (x,y+w), (x,y),
                // (x+h,y+w), (x+h,y).
                putRotatedQuad(x, y + w, w, h, part, -Math.PI / 2.0);
                break;
            case 7: // Rotated -90 degrees with vertical flip
                // Starting from (x+h, y+w), the corners are (x+h,y+w), (x+h,y), (x,y+w), (x,y).
                putScaledRotatedQuad(x + h, y + w, w, h, part, -Math.PI / 2.0, 1, -1);
                break;
        }
    }


    /**
     * 加载Sprite 格式动画
     *
     * @param spritePath sprite动画路径
     * @param context    上下文
     */
    private void loadSprite(String spritePath, Context context) {
        // Any read or format failure is caught and printed; loaded then stays false, and fields
        // parsed so far keep their values.
        try {
            // Read from the app's assets; DataInputStream reads multi-byte values big-endian.
            InputStream spriteAssets = context.getAssets().open(spritePath);
            DataInputStream dataInput = new DataInputStream(spriteAssets);
            // 检查读取的spriteBinary文件是否有效
            // header, should equal "SPRX" == 0x53505258
            if (dataInput.readInt() != 0x53505258) throw new Exception("invalid SpriteX format\n");
            // major version
            dataInput.readByte();
            // minor version, 包含字节序和打包标记
            byte minor = dataInput.readByte();
            // here's the byte order check
            if ((minor & 1) != 1) throw new Exception("byte sequence error\n");
            // Bit 0 of the minor byte must be set, and bit 1 marks a packed file. For example,
            // minor 3 passes and sets packed, minor 1 passes unpacked, and minor 2 is rejected
            // above.
            if ((minor & 2) != 0) packed = true;
            // 读取SpriteRegions
            regionCount = dataInput.readInt();
            // A packed file carries no region table here, so regions is left unassigned.
            if (!packed) {
                regions = new short[regionCount][4];
                for (int i = 0; i < regionCount; i++) {
                    regions[i][0] = dataInput.readShort();
                    regions[i][1] = dataInput.readShort();
                    regions[i][2] = dataInput.readShort();
                    regions[i][3] = dataInput.readShort();
                }
            }
            // 读取 SpriteParts count
            partCount = dataInput.readInt();
            parts = new short[partCount][];
            vertexBuffers = new FloatBuffer[partCount];
            texCoordBuffers = new FloatBuffer[partCount];
            for (int i = 0; i < partCount; i++) {
                // 读取 entry count, vertex count and attach count
                int vertexBuffSize = dataInput.readInt();
                int fragBuffSize = dataInput.readInt();
                int attachCount = dataInput.readInt();
                // 创建顶点缓存区
                vertexBuffers[i] = GameSurfaceView.newFloatBuffer(vertexBuffSize * 6 * 2);
                // Each entry becomes two triangles of 6 vertices with 2 floats each, in both
                // buffers; for example, 3 entries give 36 floats each.
                texCoordBuffers[i] = GameSurfaceView.newFloatBuffer(vertexBuffSize * 6 * 2);
                // create the parts buffers
                int index = 0;
                // 计算总大小
                int totalSize = vertexBuffSize * 4 + 8 + fragBuffSize * 4 + attachCount * 2;
                // The row is 8 header shorts plus 4 per entry, 4 per fragment and 2 per attach;
                // for example, 2 entries, 1 fragment and 1 attach give 8+8+4+2 = 22. Header values
                // are cast to short, so counts above 32767 wrap.
                parts[i] = new short[totalSize];
                parts[i][index] = (short) totalSize;
                index++;
                parts[i][index] = (short) vertexBuffSize;
                index++;
                parts[i][index] = (short) fragBuffSize;
                index++;
                parts[i][index] = (short) attachCount;
                index++;
                // Four shorts are copied as they are into slots 4-7, which is why the draw methods
                // start reading entries at index 8.
                parts[i][index] = dataInput.readShort();
                index++;
                parts[i][index] = dataInput.readShort();
                index++;
                parts[i][index] = dataInput.readShort();
                index++;
                parts[i][index] = dataInput.readShort();
                index++;
                // read the entries
                for (int j = 0; j < vertexBuffSize; j++) {
                    // Per entry: region index, x offset, y offset and transform index, in the
                    // order the draw methods read them.
                    parts[i][index] = dataInput.readShort();
                    index++;
                    parts[i][index] = dataInput.readShort();
                    index++;
                    parts[i][index] = dataInput.readShort();
                    index++;
                    parts[i][index] = dataInput.readShort();
                    index++;
                }
                // read the SpriteVertex entries
                for (int j = 0; j < fragBuffSize; j++) {
                    parts[i][index] = dataInput.readShort();
                    index++;
                    parts[i][index] = dataInput.readShort();
                    index++;
                    parts[i][index] = dataInput.readShort();
                    index++;
                    parts[i][index] = dataInput.readShort();
                    index++;
                }
                // read the SpriteAttach entries
                for (int j = 0; j < attachCount; j++) {
                    parts[i][index] = dataInput.readShort();
                    index++;
                    parts[i][index] = dataInput.readShort();
                    index++;
                }
            }// for

            // read the SpriteSequence count, data
            sequenceCount = dataInput.readInt();
            sequences = new short[sequenceCount][];

            for (int i = 0; i < sequenceCount; i++) {
                int frameCount = dataInput.readInt();
                byte hasOffsets = dataInput.readByte();
                // Each frame takes two shorts with offsets or one without, plus 4 header slots;
                // for example, 5 frames give 14 or 9.
                int sequenceSize = (hasOffsets == 1) ? (frameCount * 2) + 4 : frameCount + 4;
                sequences[i] = new short[sequenceSize];

                int index = 0;
                // 序列大小
                sequences[i][index] = (short) sequenceSize;
                index++;
                //帧数count
                sequences[i][index] = (short) frameCount;
                index++;
                // 判断是否有偏移
                sequences[i][index] = (short) hasOffsets;
                index++;
                // Only the low 16 bits of this int are kept.
                sequences[i][index] = (short) dataInput.readInt();
                index++;

                if (hasOffsets == 1) {
                    for (int j = 0; j < frameCount; j++) {
                        // lookupFrame uses the first short of each pair as the part index.
                        sequences[i][index] = dataInput.readShort();
                        index++;
                        sequences[i][index] = dataInput.readShort();
                        index++;
                    }
                } else {
                    for (int j = 0; j < frameCount; j++) {
                        sequences[i][index] = dataInput.readShort();
                        index++;
                    }
                }
            }
            loaded = true;
            spriteAssets.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一个序列的帧数
     *
     * @param sequence 序列帧
     * @return int 当前总帧数
     */
    public final int getFrameCount(int sequence) {
        // Reads slot 1 of the sequence row; an out-of-range sequence, including -1, throws
        // ArrayIndexOutOfBoundsException.
        return sequences[sequence][1];
    }

    /**
     * 绘制一个批处理
     *
     * @param gl           当前 GL10
     * @param posX,posY    显示位置
     * @param frame        帧(当序列sequence为 -1 时有此参数）
     * @param sequence     绘制的帧序列
     * @param verBuffer    顶点缓冲区对象，用于图层位置
     * @param texCoBuffers 纹理缓冲区对象，用于纹理显示
     * @see FloatBuffer#allocate(int)
     * @return int 绘制的图块数量
     */
    public final int drawBatched(GL10 gl, float posX, float posY, int frame, int sequence, FloatBuffer verBuffer, FloatBuffer texCoBuffers) {
        // A sequence of -1 means frame is already a part index; otherwise the frame is looked up
        // in that sequence.
        int part = (sequence != -1) ? this.lookupFrame(sequence, frame) : frame;
        short count = parts[part][1];
        int index = 8;
        // Builds the part's quads only on its first draw. The texture must be set here, since its
        // width and height turn pixel rectangles into 0-1 coordinates.
        if (vertexCounts[part] == 0) {
            for (int i = 0; i < count; i++) {
                short entryIndex = parts[part][index + 0];
                float ex = parts[part][index + 1];
                float ey = parts[part][index + 2];
                short transforms = parts[part][index + 3];

                // 把纹理坐标放在缓冲区，用于画板显示
                putTexCoords(regions[entryIndex][0] / (float) texture.width, regions[entryIndex][1] / (float) texture.height,
                        (regions[entryIndex][2] + regions[entryIndex][0]) / (float) texture.width,
                        (regions[entryIndex][3] + regions[entryIndex][1]) / (float) texture.height, part);

                // Runs after putTexCoords for the same entry, so both buffers advance by six
                // vertices together.
                putFlippedQuad(ex, ey, regions[entryIndex][2], regions[entryIndex][3], part, transforms);
                vertexCounts[part] += 6;
                index += 4;
            }
        }
        //坐标位置发生改变之后，将其指向缓冲区对象的首部
        this.vertexBuffers[part].position(0);
        // The copy loop below reads both cached buffers to their end, so every draw must start
        // them at 0.
        this.texCoordBuffers[part].position(0);

        //准备批量绘制
        int size = vertexCounts[part] * 2;

        // 判断是否超过最大缓冲区大小(2048)，如果超过则先绘制，
        if (texCoBuffers.position() >= 2048 - size - 12) {
            // size is 2 floats per cached vertex; for example, a one-entry part gives size 12, so
            // the pending batch is drawn once the shared position reaches 2024.
            GameSurfaceView.flushQuads(gl, texture);
            GameSurfaceView.pendingVertexCount = 0;
            // 重置缓冲区
            texCoBuffers.position(0);
            // Both shared buffers are rewound together so positions and texture coordinates stay
            // paired.
            verBuffer.position(0);
        }
        // 组合纹理缓存
        for (int i = 0; i < size; i++) {
            texCoBuffers.put(texCoordBuffers[part].get());

            // Floats alternate x and y, so an even i is an x value, scaled by scaleX and shifted
            // by the posX argument and the view's offsetX. For example, scaleX 2, local x 10, posX
            // 100 and offsetX 5 give 125. An odd i gets scaleY and posY only.
            if (i == 0 || i % 2 == 0) {
                verBuffer.put(scaleX * vertexBuffers[part].get() + posX + GameSurfaceView.offsetX);
            } else {
                verBuffer.put(scaleY * vertexBuffers[part].get() + posY);
            }
            // Incremented once per float copied, so twice per vertex.
            GameSurfaceView.pendingVertexCount++;
        }
        // Returns the part's entry count, which is the number of quads and not vertices.
        return parts[part][1];
    }

    /**
     * 获取动画支持的纹理图片
     *
     * @return 当前支持的纹理图片
     */
    public final Texture getTexture() {
        return this.texture;
    }

    /**
     * 设置当前原始X,Y轴的缩放倍数
     *
     * @param scaleX 原始X轴缩放倍数
     * @param scaleY 原始Y轴的缩放倍数
     */
    public final void setScale(float scaleX, float scaleY) {
        // The stored scale is reused by draw and drawRotated, and is overwritten by the drawTinted
        // methods with the scale they receive.
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * 设置动画使用的纹理图片
     *
     * @param tex 纹理图片
     */
    public final void setTexture(Texture tex) {
        // Rejected up front because drawing reads the texture's size and id.
        if (tex == null)
            throw new NullPointerException();

        this.texture = tex;
    }

    /**
     * 绘制一个精灵的帧
     *
     * @param gl       当前 GL10
     * @param x,y      显示位置
     * @param sequence 绘制的帧序列
     * @param frame    帧(当序列sequence为 -1 时有此参数）
     */
    public final void draw(GL10 gl, float x, float y, int sequence, int frame) {
        // Draws untinted through the batched path, using the stored scale.
        drawTinted(gl, x, y, sequence, frame, 1.0f, 1.0f, 1.0f, 1.0f, scaleX, scaleY);
    }

    /**
     * 绘制一个旋转精灵的帧
     *
     * @param gl       当前 GL10
     * @param x,y      显示位置
     * @param sequence 绘制的帧序列
     * @param frame    帧(当序列sequence为 -1 时有此参数）
     * @param rotation 绘制的旋转角度
     */
    public final void drawRotated(GL10 gl, float x, float y, int sequence, int frame, float rotation) {
        drawTintedRotated(gl, x, y, sequence, frame, rotation, 1.0f, 1.0f, 1.0f, 1.0f, scaleX, scaleY);
    }

    /**
     * 绘制一个添加了 RGBA颜色,缩放X,Y轴的精灵
     *
     * @param gl       当前 GL10
     * @param x,y      显示位置
     * @param sequence 绘制的帧序列
     * @param frame    帧(当序列sequence为 -1 时有此参数）
     * @param red      R通道
     * @param green    G通道
     * @param blue     B通道
     * @param alpha    透明度
     */
    public final void drawTinted(GL10 gl, float x, float y, int sequence, int frame, float red, float green, float blue, float alpha, float scaleX, float scaleY) {
        // Stores the draw state, then queues the part in the shared buffers; GL draws only if
        // those buffers were already full, and then only what was queued earlier.
        currentSequence = sequence;
        // The stored position is truncated (10.7 becomes 10), but drawBatched receives the
        // unrounded x and y.
        posX = (int) x;
        posY = (int) y;
        this.rotation = 0.0f;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        drawBatched(gl, x, y, frame, sequence, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
        return;
    }

    /**
     * 绘制一个添加了 RGBA颜色,缩放,旋转X,Y轴的精灵
     *
     * @param gl       当前 GL10
     * @param x,y      显示位置
     * @param sequence 绘制的帧序列
     * @param frame    帧(当序列sequence为 -1 时有此参数）
     * @param red      R通道
     * @param green    G通道
     * @param blue     B通道
     * @param alpha    透明度
     */
    public final void drawTintedRotated(GL10 gl, float x, float y, int sequence, int frame, float rotation, float red, float green, float blue, float alpha, float scaleX, float scaleY) {
        currentSequence = sequence;
        posX = (int) x;
        posY = (int) y;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        // Chooses the part the same way as drawBatched and keeps it in currentPart for the GL
        // calls below.
        currentPart = (currentSequence != -1) ? lookupFrame(currentSequence, frame) : frame;
        // Shares the per-part cache with drawBatched, so whichever method builds a part first
        // fixes its texture coordinates for both.
        if (vertexCounts[currentPart] == 0) {
            float multWidth = texture.width;
            float multHeight = texture.height;
            short count = parts[currentPart][1];
            int index = 8;
            for (int i = 0; i < count; i++) {
                short regionId = parts[currentPart][index + 0];
                float ex = parts[currentPart][index + 1];
                float ey = parts[currentPart][index + 2];
                short transforms = parts[currentPart][index + 3];

                // Insets v by 0.001 at top and bottom; for example, a region at y 0 with height 32
                // on a 256-pixel-high texture gives v from 0.001 to 0.124.
                putTexCoords(regions[regionId][0] / multWidth, 0.001f + regions[regionId][1] / multHeight,
                        (regions[regionId][2] + regions[regionId][0]) / multWidth,
                        (regions[regionId][3] + regions[regionId][1]) / multHeight - 0.001f,
                        currentPart); // 裁剪图片防止边出现渗色问题

                putFlippedQuad(ex, ey, regions[regionId][2], regions[regionId][3], currentPart, transforms);
                vertexCounts[currentPart] += 6;
                index += 4;
            }
        }
        this.vertexBuffers[currentPart].position(0);
        this.texCoordBuffers[currentPart].position(0);

        // The current matrix is reset before the push, so transforms set earlier are discarded,
        // and the pop below restores the identity.
        gl.glLoadIdentity();
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.texture.textureId);
        gl.glColor4f(this.red, this.green, this.blue, this.alpha);
        // Position is converted to screen space with the view's scale; for example, posX 100 at
        // scale 1.5 translates by 150.
        gl.glTranslatef(posX * GameSurfaceView.scaleX, posY * GameSurfaceView.scaleY, 0.0f);
        gl.glScalef(this.scaleX * GameSurfaceView.scaleX, this.scaleY * GameSurfaceView.scaleY, 1.0f);

        // Issued last, so vertices are rotated about the part's local origin before they are
        // scaled and translated.
        if (this.rotation != 0.0f) {
            gl.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);
        }
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffers[currentPart]);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffers[currentPart]);

        // Draws the cached triangles directly, outside the shared batch buffers.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCounts[currentPart]);

        // Resets the colour to white so later drawing is not left tinted.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glPopMatrix();
    }

}
