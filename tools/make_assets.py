#!/usr/bin/env python3
"""Writes the game's placeholder data, art and sounds (tables, sprites, PNGs, WAVs).

Run from the repository root: /usr/bin/python3 tools/make_assets.py (needs Debian's python3-pil
and fonts-dejavu-core).
Output: src/main/assets/**, src/main/res/drawable-nodpi/*.png, src/main/res/raw/*.wav.
The game's own formats (.cfg, .data, .sprite) are big-endian. Art is one solid rectangle per
element; buttons, digits and word frames show their word in DejaVu Sans Bold. Reruns give the
same bytes.
"""
import colorsys
import functools
import math
import os
import struct
import zlib

from PIL import Image, ImageDraw, ImageFont

ASSETS = "src/main/assets"
DRAWABLE = "src/main/res/drawable-nodpi"
RAW = "src/main/res/raw"
FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"


def hexc(s, a=255):
    return (int(s[1:3], 16), int(s[3:5], 16), int(s[5:7], 16), a)


def hsv(h, s, v, a=255):
    r, g, b = colorsys.hsv_to_rgb((h % 360) / 360.0, s, v)
    return (round(r * 255), round(g * 255), round(b * 255), a)


def shade(c, f):
    return (round(c[0] * f), round(c[1] * f), round(c[2] * f), c[3])


CLEAR = (0, 0, 0, 0)
WHITE = hexc("#FFFFFF")
BLUE = hexc("#3A7BFF")          # player side
RED = hexc("#E04040")           # cpu side
AMBER = hexc("#E8A838")         # buttons
SLATE = hexc("#203048")         # panels
BG = hexc("#101820")            # backgrounds
GREEN = hexc("#40C040")
GOLD = hexc("#F0C020")
YELLOW = hexc("#FFE040")
CYAN = hexc("#40D0E0")
GREY = hexc("#808890")
DARK = hexc("#404448")
# Buttons that share a screen get different colours.
BUTTONS = [AMBER, hexc("#E87838"), hexc("#58A8E8"), hexc("#48C8A8"),
           hexc("#A8A8C8"), hexc("#C878E8"), hexc("#E85858")]
DIGITS = [hsv(36 * d, 0.35, 1.0) for d in range(10)]
SLOT_TYPES = [1, 3, 4, 6, 7, 8, 10, 11, 12, 13, 14, 15]   # unit type of slot-bar button i
SLOT_NAMES = ["SWORD", "AXE", "HAMMER", "LANCE", "RIDER", "BERSERK", "CHAMP", "ARCHER", "XBOW",
              "FIRE", "FROST", "STORM"]
SPELLS = ["FIRE", "BLAST", "BOLT", "WAVE", "ROCKS", "FLAME", "HEAL", "SHIELD", "BUFF", "SPEED",
          "CHARGE", "NONE", "AUTO"]
TRIGGERS = ["RAPID", "RAPID", "RAPID", "FIRE", "FROST", "STORM", "DASH", "CHARGE", "WAIT", "PREP", "EVADE"]
LOOKS = ((0.65, 0.9), (0.65, 0.65), (0.3, 1.0), (0.9, 0.5), (0.4, 0.35))   # unit body: stand, walk, attack, hurt, dead


def unit_colour(t, s=0.65, v=0.9):
    return hsv(22.5 * t, s, v)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def pot(n):
    p = 16
    while p < n:
        p *= 2
    return p


# ---------------------------------------------------------------- PNG (palette + tRNS)

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)


@functools.lru_cache(None)
def font(size):
    return ImageFont.truetype(FONT, size)


def text(draw, x, y, w, h, fill, word):
    """Writes word centred on the cell in a colour readable on fill; a tab puts its two halves at
    the two ends."""
    ink = BG if fill[3] > 128 and 0.3 * fill[0] + 0.59 * fill[1] + 0.11 * fill[2] > 140 else WHITE
    size = min(h, 40)
    while size > 6:
        l, t, r, b = draw.textbbox((0, 0), word.replace("\t", "  "), font=font(size))
        if r - l <= w - 3 and b - t <= h - 3:
            break
        size -= 1
    parts = word.split("\t")
    for i, part in enumerate(parts):
        l, t, r, b = draw.textbbox((0, 0), part, font=font(size))
        left = (w - r + l) // 2 if len(parts) == 1 else 2 if i == 0 else w - 2 - r + l
        draw.text((x + left - l, y + (h - b + t) // 2 - t), part, font=font(size), fill=ink)


def write_png(name, w, h, fills):
    """fills: (x, y, w, h, rgba[, word]) painted in order over a transparent image."""
    img = Image.new("RGBA", (w, h), CLEAR)
    draw = ImageDraw.Draw(img)
    for x, y, fw, fh, c, *word in fills:
        draw.rectangle((x, y, x + fw - 1, y + fh - 1), fill=c)
        if word:
            text(draw, x, y, fw, fh, c, word[0])
    pixels = img.tobytes()
    raw = b"".join(b"\0" + pixels[4 * w * r:4 * w * (r + 1)] for r in range(h))
    png = (b"\x89PNG\r\n\x1a\n"
           + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
           + chunk(b"IDAT", zlib.compress(raw, 9))
           + chunk(b"IEND", b""))
    write(os.path.join(DRAWABLE, name + ".png"), png)


class Atlas:
    """Shelf-packed atlas of solid cells, some showing a word; each cell keeps a gutter of its own colour."""

    def __init__(self, width, gutter):
        self.width, self.gutter, self.items, self.rects = width, gutter, [], {}

    def add(self, key, w, h, colour, word=None):
        if key not in self.rects:
            self.rects[key] = None
            self.items.append((key, w, h, colour, word))

    def pack(self, name):
        g, shelves, fills, top = self.gutter, [], [], 0
        for key, w, h, c, word in sorted(self.items, key=lambda it: -it[2]):
            cw, ch = w + 2 * g, h + 2 * g
            for s in shelves:
                if s[2] + cw <= self.width and ch <= s[1]:
                    break
            else:
                s = [top, ch, 0]
                shelves.append(s)
                top += ch
            fills.append((s[2], s[0], cw, ch, c))
            if word:
                fills.append((s[2] + g, s[0] + g, w, h, c, word))
            self.rects[key] = (s[2] + g, s[0] + g, w, h)
            s[2] += cw
        self.size = (self.width, pot(top))
        write_png(name, self.size[0], self.size[1], fills)


# ---------------------------------------------------------------- .cfg tables

def write_cfg(path, table):
    rows, cols = len(table), len(table[0])
    assert all(len(r) == cols for r in table), path
    data = struct.pack(">hh", rows, cols) + b"".join(struct.pack(">%di" % cols, *r) for r in table)
    write(os.path.join(ASSETS, path), data)


def stage_table():
    # row: col 4, col 5, col 23, col 24, col 25, col 26, col 27, col 28, col 29, col 32
    ordinary = lambda c4, c5, ai, bash: (c4, c5, ai, bash, -1, 120000, 240000, 0, 0, 3000)
    rows = [ordinary(c4, c5, 0, 0) for c4, c5 in ((150, 20), (150, 20), (175, 22), (175, 22))]
    rows.append((400, 25, 0, 0, -1, 60000, 120000, 2, 200, 5000))             # stage 5: timed
    rows += [ordinary(c4, c5, 1, 1) for c4, c5 in ((200, 25), (200, 25), (225, 28), (225, 28))]
    rows.append((200, 25, 1, 1, 0, 180000, 360000, 0, 500, 60000))            # stage 10: boss 0
    rows += [ordinary(250, 30, 1, 2)] * 2
    rows.append((500, 30, 1, 2, -1, 60000, 120000, 2, 300, 5000))             # stage 13: timed
    rows += [ordinary(275, 32, 2, 2)] * 2
    rows += [ordinary(c4, c5, 2, 3) for c4, c5 in ((300, 35), (300, 35), (325, 38), (325, 38))]
    rows.append((300, 35, 2, 3, 1, 180000, 360000, 0, 1000, 60000))           # stage 20: boss 1
    rows.append(ordinary(325, 38, 2, 3))                                       # ending row
    table = []
    for i, (c4, c5, c23, c24, c25, c26, c27, c28, c29, c32) in enumerate(rows):
        table.append([200, 30, 1500, 20, c4, c5, 1500, 20, 6000, 0,
                      20, 250, 20, 250, 1500, 1500, 0, i % 4, 10000, 5000, 500,
                      100, 60, c23, c24, c25, c26, c27, c28, c29, 10, 0, c32])
    return table


# t: HP, shield, attack, sight, interval ms, move, defence, skill type, skill %, cost, energy, supply
UNITS = [
    (80, 0, 24, 20, 900, 60, 0, 7, 15, 15, 2, 1), (100, 20, 30, 20, 900, 60, 1, 7, 20, 20, 2, 1),
    (100, 20, 32, 30, 1000, 55, 1, 7, 20, 22, 2, 1), (110, 20, 36, 20, 1000, 55, 1, 7, 20, 25, 2, 1),
    (150, 40, 60, 25, 1600, 45, 2, 10, 25, 40, 3, 2), (140, 60, 20, 20, 1000, 45, 3, 9, 20, 30, 2, 2),
    (110, 20, 40, 35, 1000, 60, 1, 7, 20, 28, 2, 1), (130, 20, 44, 25, 900, 90, 1, 7, 25, 35, 3, 2),
    (120, 0, 56, 20, 800, 70, 0, 9, 20, 35, 3, 2), (300, 50, 70, 30, 1800, 40, 3, 7, 10, 60, 4, 3),
    (180, 40, 60, 25, 1000, 60, 2, 7, 25, 50, 4, 2), (70, 0, 28, 160, 1200, 55, 0, 1, 20, 25, 2, 1),
    (80, 10, 36, 180, 1500, 50, 1, 2, 20, 30, 2, 1), (70, 0, 40, 150, 1600, 50, 0, 4, 20, 40, 3, 2),
    (70, 0, 32, 150, 1600, 50, 0, 5, 20, 40, 3, 2), (70, 0, 48, 150, 1800, 50, 0, 6, 20, 45, 3, 2),
]


def soldier_table(level):
    r = min(level, 3)                       # lv4 (cpu free offers) = lv3
    stars = (1, 2, 3, 0, 0)[level]
    grow = lambda v: (v * (10 + 2 * r) + 5) // 10
    return [[grow(hp), grow(sh), grow(atk), sight, ms, move, min(10, d + r), skill, rate, 0, 0, 0, 0,
             cost, energy, supply, cost, 0, 0, 0, 0, 0, 250, 0, stars]
            for hp, sh, atk, sight, ms, move, d, skill, rate, cost, energy, supply in UNITS]


MAGIC = [(3, 5, 8000, 20, 40), (1, 1, 6000, 15, 60), (3, 6, 9000, 25, 40), (1, 1, 12000, 30, 80),
         (5, 4, 10000, 25, 30), (3, 5, 8000, 20, 40), (1, 1, 10000, 20, 50), (1, 1, 15000, 30, 0),
         (1, 1, 15000, 30, 10), (1, 1, 15000, 30, 2), (1, 1, 20000, 40, 100), (1, 1, 10000, 0, 0),
         (1, 1, 5000, 0, 0)]
POOLS = [(0, 1, 3), (2, 4, 6, 7), (5, 8, 11, 12), (9, 10, 13, 14, 15)]


def button(sprite, anim, entry, l, t, r, b, ident, visible=0):
    return [sprite, anim, entry, l, t, r, b, ident, 0, visible]


def write_tables():
    write_cfg("Stage/stage.cfg", stage_table())
    for level in range(5):
        write_cfg("Soldier/soldier_lv%d.cfg" % level, soldier_table(level))
    write_cfg("Stage/lv_lock.cfg", [[min(3, 1 + lv // 5)] * 16 for lv in range(21)])
    lock = []
    for lv in range(21):
        row = [0] * 16
        if lv < 20:
            for t in SLOT_TYPES[min(12, 4 + lv):]:
                row[t] = 1
        lock.append(row)
    write_cfg("Stage/soldier_lock.cfg", lock)
    write_cfg("Soldier/soldier_subdue.cfg", [[-1 if c == (p + 1) % 16 else 0 for c in range(16)] for p in range(16)])
    write_cfg("Soldier/skillrate.cfg", [[50] * 16 for _ in range(11)])
    write_cfg("Magic/magic.cfg", [[0, 0, 0, 0, shots, gap, 0, 0, ms, cost, power]
                                  for shots, gap, ms, cost, power in MAGIC])
    for n, p in enumerate(POOLS):
        write_cfg("Stage/bash_%d.cfg" % n, [[p[w % len(p)], p[(w + 1) % len(p)], p[(w + 2) % len(p)],
                                             min(6, 2 + w // 2)] for w in range(10)])
    write_cfg("Stage/spbash_0.cfg", [[1, 1 if w == 9 else -1, 1, 2, 3, 2, 0, 0, 0, 0] if w in (3, 6, 9)
                                     else [0, -1, 0, 0, 0, 0, 0, 0, 0, 0] for w in range(10)])
    modes = [[0, 0, 0, 80, 1, 0, 0, 50, 0, 0, 50, 1], [1, 1, 1, 110, 0, 0, 0, 0, 0, 0, 0, 0]]
    write_cfg("Boss/b0_mode.cfg", modes)
    write_cfg("Boss/b1_mode.cfg", modes)
    write_cfg("Boss/b0_action.cfg", [[3, 1, 40, 2500, 2, 40, 2500, 6, 50, 3000],
                                     [3, 4, 50, 2000, 5, 60, 2500, 8, 30, 3000]])
    write_cfg("Boss/b1_action.cfg", [[3, 1, 40, 2500, 2, 40, 2500, 22, 50, 3000],
                                     [3, 4, 50, 2000, 5, 60, 2500, 6, 50, 3000]])
    pause = [button(2, 4, 0, 740, 30, 796, 86, 16)]
    write_cfg("Button/menu_register_btn.cfg", [button(4, 3, 0, 20, 400, 220, 460, 0)])
    write_cfg("Button/stage_select_btn.cfg", [button(5, 4, 0, 20, 410, 180, 470, 20),
                                              button(5, 4, 1, 620, 410, 780, 470, 21)])
    write_cfg("Button/play_pause_btn.cfg", pause)
    write_cfg("Button/play_story_mode_btn.cfg", pause)
    write_cfg("Button/soldier_levelup_btn.cfg",
              [button(1, -1, 0, -100, -100, -90, -90, i, -1) for i in range(14)]
              + [button(1, 5, 0, 20, 410, 180, 470, 14), button(1, 5, 1, 320, 410, 480, 470, 15),
                 button(1, 5, 2, 620, 410, 780, 470, 16)])
    write_cfg("Button/setting_btn.cfg", [button(7, 0, 2, 320, 400, 480, 460, 0)]
              + [button(7, 0, 2 + i, 150, 80 * i - 20, 650, 80 * i + 40, i) for i in range(1, 5)])
    write_cfg("Button/about_btn.cfg", [button(8, 0, 3, 20, 400, 180, 460, 0),
                                       button(8, 0, 4, 60, 300, 340, 376, 1),
                                       button(8, 0, 5, 460, 300, 740, 376, 2)])
    write_cfg("Button/continuin_return_btn.cfg", [button(0, 10, 0, 320, 360, 480, 420, 0)])


# ---------------------------------------------------------------- AnimatedSprite (.data)

def q(c, x0, y0, x1, y1):
    return (c, x0, y0, x1, y1)


def label(c, word):
    """A fill that shows a word: its atlas cell has the quad's own size, with the word on it."""
    return (c, word)


def cell(quad):
    """Atlas key of a quad: its colour, or (colour, word, width, height) for a label."""
    c, x0, y0, x1, y1 = quad
    return c + (x1 - x0, y1 - y0) if isinstance(c[0], tuple) else c


FILLER = (q(CLEAR, 0, 0, 1, 1),)


class Anim:
    """Frames (lists of solid quads) and animations (lists of frame indices) of one .data file."""

    def __init__(self, path):
        self.path, self.cells, self.frames, self.index, self.anims = path, [], [], {}, []

    def frame(self, *quads):
        if quads not in self.index:
            for quad in quads:
                if cell(quad) not in self.cells:
                    self.cells.append(cell(quad))
            self.index[quads] = len(self.frames)
            self.frames.append(quads)
        return self.index[quads]

    def anim(self, *frames):
        """Each argument is a frame (tuple of quads); appends one animation."""
        self.anims.append([self.frame(*f) for f in frames])

    def same(self, n, *quads):
        self.anim(*[quads] * n)

    def write(self, rects, size):
        w, h = size
        out = [struct.pack(">hi", 0, len(self.cells))]
        for c in self.cells:
            x, y, rw, rh = rects[c]
            u0, v0, u1, v1 = x / w, y / h, (x + rw) / w, (y + rh) / h
            out.append(struct.pack(">8f", u0, v0, u1, v0, u0, v1, u1, v1))
        out.append(struct.pack(">i", len(self.frames)))
        for quads in self.frames:
            out.append(struct.pack(">i", len(quads)))
            for quad in quads:
                c, x0, y0, x1, y1 = quad
                out.append(struct.pack(">i8f", self.cells.index(cell(quad)), x0, 0.0 - y0, x1, 0.0 - y0,
                                       x0, 0.0 - y1, x1, 0.0 - y1))
            out.append(struct.pack(">i", 0))
        out.append(struct.pack(">i", len(self.anims)))
        for a in self.anims:
            out.append(struct.pack(">i%di" % len(a), len(a), *a))
        write(os.path.join(ASSETS, self.path + ".data"), b"".join(out))

    def write_with_atlas(self, png):
        sizes = [c[2:] if isinstance(c[0], tuple) else (2, 2) for c in self.cells]
        area = sum((w + 2) * (h + 2) for w, h in sizes)
        atlas = Atlas(pot(max(max(w for w, h in sizes) + 2, math.isqrt(area))), 1)
        for c, (w, h) in zip(self.cells, sizes):
            if isinstance(c[0], tuple):
                atlas.add(c, w, h, *c[:2])
            else:
                atlas.add(c, w, h, c)
        atlas.pack(png)
        self.write(atlas.rects, atlas.size)


def digits(w, h, extra=()):
    return [(q(label(DIGITS[d], str(d)), 0, 0, w, h),) for d in range(10)] + list(extra)


def build_ui():
    a = Anim("spx_effect/font_effect")
    a.same(8, q(label(RED, "DEFEAT"), -150, -40, 150, 40))
    a.same(8, q(label(BLUE, "VICTORY"), -150, -40, 150, 40))
    a.anim((q(SLATE, -200, -110, 200, 110),), (q(label(GREEN, "OK"), 0, 0, 50, 50),),
           (q(label(RED, "NO"), 0, 0, 50, 50),))
    a.anim((q(label(SLATE, "TO BE CONTINUED"), -250, -60, 250, 60),))
    a.anim(*digits(18, 24, [(q(label(GOLD, "$"), 0, 0, 24, 24),)]))
    a.anim(*digits(18, 24, [(q(label(WHITE, "LEVEL"), 25, -80, 110, -56),)]))
    a.anim((q(SLATE, -250, -130, 250, 130),), (q(label(GOLD, "RESULT"), -80, -125, 80, -95),))
    for word in ("1 STAR", "2 STARS", "3 STARS"):   # ratings 3, 4, 5
        a.same(8, q(label(GOLD, word), -90, 20, 90, 60))
    a.anim((q(label(AMBER, "MENU"), 0, 0, 160, 60),))
    a.write_with_atlas("font_effect")

    a = Anim("spx_ui/level")
    a.anim((q(SLATE, 525, 40, 790, 245),))
    plate = hexc("#304868")
    a.anim(*[(q(c, 0, 0, w, 12),) for c in (GREEN, DARK) for w in (5, 10, 5)], (q(plate, 0, 0, 75, 55),))
    a.anim(FILLER)
    a.anim(FILLER, (q(label(GOLD, "STARS"), 0, 0, 36, 16),), (q(label(AMBER, "UPG COST"), 0, 0, 90, 16),))
    a.anim(*digits(11, 16))
    a.anim(*[(q(label(BUTTONS[i], word), 0, 0, 160, 60),) for i, word in ((6, "RESET"), (0, "UPGRADE"), (4, "BACK"))])
    a.write_with_atlas("ui_level")

    a = Anim("spx_ui/playing")
    a.anim(FILLER)
    a.anim(FILLER)
    a.anim(*[(q(label(BUTTONS[i], word), -70, -22, 70, 22),) for i, word in ((6, "MENU"), (4, "SETTINGS"), (0, "RESUME"))])
    a.anim(FILLER, FILLER, (q(RED, -3, -3, 3, 3),), (q(BLUE, -3, -3, 3, 3),))
    a.anim((q(label(AMBER, "PAUSE"), 0, 0, 56, 56),))
    a.write_with_atlas("ui_playing")

    a = Anim("spx_ui/main")
    hud = (0, 0, 0, 102)
    a.anim((q(hud, 0, 0, 800, 100),), (q(label(hud, "YOU\tCPU"), 0, 16, 800, 28),),
           (q(BLUE, 0, 0, 300, 10),), (q(RED, -300, 0, 0, 10),))
    a.anim(*digits(16, 22))
    a.anim(*[(q(label(hsv(50, 0.2 + 0.06 * d, 1.0), str(d)), 0, 0, 22, 30),) for d in range(10)],
           (q(label(RED, "BOSS"), 0, 0, 30, 30),))
    a.anim(*[(q(label(unit_colour(t), n), 0, 0, 50, 50),) for t, n in zip(SLOT_TYPES, SLOT_NAMES)])
    a.anim(FILLER, FILLER, (q(WHITE, -8, -8, 8, 8),), (q((0, 0, 0, 128), 0, 0, 245, 65),))
    a.anim((q(GOLD, 0, 0, 100, 8),), (q(GREEN, 0, 0, 100, 8),), (q(CYAN, 0, 0, 100, 8),))
    a.anim(*[(q(label(hsv(27 * i, 0.7, 0.95), SPELLS[i]), -25, -25, 25, 25),) for i in range(13)])
    a.anim((q(label(CYAN, "E"), 0, 0, 14, 14),), (q(label(GREEN, "S"), 0, 0, 14, 14),),
           (q(label(GOLD, "$"), 0, 0, 14, 14),), (q(WHITE, 0, 0, 60, 60),))
    locked = (q(label(DARK, "LOCKED"), 0, 0, 54, 54),)
    a.anim(*[(q(label(unit_colour(t), n), 0, 0, 54, 54),) for t, n in zip(SLOT_TYPES, SLOT_NAMES)], *[locked] * 5)
    a.anim(*digits(11, 16, [(q(label(WHITE, "%"), 0, 0, 11, 16),)]))
    a.anim(*[(q(label(unit_colour(t), n), -32, -32, 32, 32),) for t, n in zip(SLOT_TYPES, SLOT_NAMES)])
    a.same(4, q(YELLOW, -10, -16, 10, -2))
    a.write_with_atlas("ui_main")

    a = Anim("spx_ui/menu")
    a.anim((q(label(SLATE, "PLACEHOLDER BATTLE"), 0, 0, 360, 90),))
    a.anim(*[(q(label(BUTTONS[i], word), -80, -22, 80, 22),)
             for i, word in enumerate(("PLAY", "STORY", "BLUETOOTH", "WLAN", "SETTINGS", "ABOUT", "EXIT"))])
    a.same(4, q(WHITE, 340, 70, 360, 90))
    a.anim((q(label(AMBER, "REGISTER"), 0, 0, 200, 60),))
    a.write_with_atlas("ui_menu")

    a = Anim("spx_ui/stage")
    a.anim((q(GREY, -180, -115, 180, 115),), (q(hexc("#A05050"), -180, -115, 180, 115),),
           (q(label(hexc("#000000"), "LOCKED"), -40, -40, 40, 40),), (q(GOLD, -20, -20, 20, 20),),
           (q(label(YELLOW, "NEW"), -170, -105, -90, -75),))
    a.anim((q(label(hexc("#A040C0"), "BOSS A"), -150, -90, 150, 90),),
           (q(label(hexc("#40A050"), "BOSS B"), -150, -90, 150, 90),))
    a.anim(*digits(16, 22, [(q(label(WHITE, "STAGE"), 0, 0, 80, 22),)]))
    a.anim((q(BG, 0, 0, 800, 480),))
    a.anim((q(label(BUTTONS[6], "MENU"), 0, 0, 160, 60),), (q(label(BUTTONS[0], "UPGRADE"), 0, 0, 160, 60),))
    a.anim(*[(q(label(BUTTONS[i], word), 0, 0, 200, 60),)
             for i, word in ((2, "START SERVER"), (6, "CLEAR"), (3, "JOIN / START"))])
    a.write_with_atlas("ui_stage")

    a = Anim("spx_ui/tips")
    a.anim(*[(q(label(hsv(22.5 * k, 0.3, 1.0), str(k)), -40, -40, 40, 40),) for k in range(16)])
    a.anim((q(label(GREEN, "OPEN"), 0, 0, 60, 20),), (q(SLATE[:3] + (230,), 0, 0, 700, 330),),
           (q(label(RED, "NEED FUNDS"), 0, 0, 150, 40),), (q(label(hexc("#A040C0"), "BOSS"), 0, 0, 200, 36),),
           (q(label(BUTTONS[2], "BATTLE"), 0, 0, 200, 36),), (q(label(BUTTONS[1], "TIMED"), 0, 0, 200, 36),),
           (q(DARK, 0, 0, 54, 54),))
    go = (q(label(GREEN, "GO"), -19, 0, 141, 70),)
    a.anim(go, go, (q(label(GREY, "BACK"), 22, 0, 177, 70),))
    a.write_with_atlas("ui_tips")

    a = Anim("spx_ui/setting")
    a.anim((q(label(GREEN, "ON"), 0, 0, 30, 30),), (q(SLATE, 120, 0, 680, 360),),
           (q(label(AMBER, "BACK"), 0, 0, 160, 60),),
           *[(q(label(BUTTONS[i], word), 70, 0, 500, 60),)
             for i, word in ((2, "LIGHTING"), (3, "EFFECTS"), (5, "MUSIC"), (1, "SOUND"))])
    a.write_with_atlas("ui_setting")

    a = Anim("spx_ui/about_info")
    a.anim((q(label(SLATE, "ABOUT"), -240, 0, 480, 190),), (q(label(WHITE, "WEBSITE"), -100, -15, 100, 15),),
           (q(label(CYAN, "WEIBO"), -100, -15, 100, 15),), (q(label(AMBER, "BACK"), 0, 0, 160, 60),),
           (q(BUTTONS[1], 0, 0, 280, 76),), (q(BUTTONS[1], 0, 0, 280, 76),))
    a.write_with_atlas("ui_about")


def build_effects():
    a = Anim("spx_skill/sp_effect")
    dot = lambda c: (q(c, -4, -4, 4, 4),)
    words = {0: "PREP", 4: "STORM", 7: "DASH", 8: "HIT", 10: "WAIT", 11: "FIRE", 12: "EVADE", 13: "FROST",
             14: "RAPID", 15: "CHARGE"}           # status overlays
    for n in range(21):
        if n in words:
            a.same(21, q(label(hsv(36 * list(words).index(n), 0.6, 1.0), words[n]), -16, -84, 16, -64))
        elif n == 2:
            icons = [(q(label(hsv(32 * k, 0.6, 0.95), TRIGGERS[k]), -32, -24, -4, 4),) for k in range(11)]
            a.anim(*icons + [icons[0]] * 10)
        elif n == 3:
            a.same(21, q(YELLOW, -8, -8, 8, 8))
        elif n == 5:
            a.same(21, q(hexc("#A0D0FF"), -20, -6, 20, 6))
        elif n == 6:
            a.same(24, q(YELLOW, -30, -10, 30, 10))
        elif n == 18:
            a.same(21, *dot(RED))
        else:                                     # 1, 9, 16, 19, 20 dots; 17 the white fade quad
            a.same(21, *dot(WHITE))
    a.write_with_atlas("sp_effect")

    a = Anim("spx_skill/sk_effect")
    orange, brown = hexc("#FF8020"), hexc("#8A5A30")
    looks = {0: q(orange, -12, -6, 12, 6), 1: q(orange[:3] + (153,), -30, -20, 30, 20),
             2: q(RED, -40, -25, 40, 25), 3: q(CYAN, -14, -5, 14, 5), 4: q(CYAN[:3] + (153,), -30, -20, 30, 20),
             5: q(BLUE, -30, -80, 30, 0), 6: q(brown, -10, -10, 10, 10), 7: q(brown, -12, -6, 12, 6),
             9: q(GREY, -20, -5, 20, 5), 12: q(hexc("#A040C0", 128), -40, -140, 40, -60),
             13: q(label(hexc("#70A0FF"), "SHIELD"), -100, -30, 100, 30),
             14: q(label(hexc("#FF7070"), "BUFF"), -100, -30, 100, 30),
             15: q(label(hexc("#70FF90"), "SPEED"), -100, -30, 100, 30)}
    for n in range(16):
        a.same(8, looks.get(n, FILLER[0]))
    a.write_with_atlas("sk_effect")

    a = Anim("spx_bg/castle")
    a.anim(*[(q(shade(hexc("#A8A8A8"), 1.0 - 0.18 * k), -80, -200, 80, 0),) for k in range(4)])
    a.same(8, q(hexc("#9A7A50"), -10, -10, 10, 10))
    a.anim(FILLER)
    for c in (hexc("#FF8020"), YELLOW, RED):
        a.same(8, q(c, -15, -15, 15, 15))
    a.write_with_atlas("castle")

    for n, colour in enumerate((hexc("#A040C0"), hexc("#C03030"), hexc("#40A050")), 1):
        a = Anim("spx_boss/boss%d" % n)
        for _ in range(27):
            a.same(64, q(colour, -90, -130, 90, 100))
        a.write_with_atlas("boss_%d" % n)


# ---------------------------------------------------------------- SpriteSheet (.sprite)

def write_sprite(path, atlas, names, parts, seqs):
    """parts: lists of (region name, x, y); seqs: lists of part indices."""
    out = [struct.pack(">IBBi", 0x53505258, 1, 1, len(names))]
    out += [struct.pack(">4h", *atlas.rects[n]) for n in names]
    out.append(struct.pack(">i", len(parts)))
    for entries in parts:
        out.append(struct.pack(">3i4h", len(entries), 0, 0, 0, 0, 0, 0))
        out += [struct.pack(">4h", names.index(n), x, y, 0) for n, x, y in entries]
    out.append(struct.pack(">i", len(seqs)))
    for s in seqs:
        assert s and all(0 <= p < len(parts) for p in s), path
        out.append(struct.pack(">iBi%dh" % len(s), len(s), 0, 0, *s))
    write(os.path.join(ASSETS, path), b"".join(out))


def unit_sequences():
    """25 sequences of 24 frames, each one look: parts 0 stand, 1 walk, 2 attack, 3 hurt, 4 dead, 5 gib."""
    looks = {3: 1, 4: 1, 5: 2, 6: 2, 7: 4, 8: 4, 9: 3, 21: 3, 22: 3, 23: 3, 24: 3}
    return [[5 if 12 <= s <= 19 else looks.get(s, 0)] * 24 for s in range(25)]


def build_units():
    units = Atlas(1024, 2)
    for t in range(16):
        for k, (s, v) in enumerate(LOOKS):
            units.add("body%d_%d" % (t, k), 40, 60, unit_colour(t, s, v))
        units.add("gib%d" % t, 10, 10, unit_colour(t))
    for key, w, h, c in (("shadow", 40, 10, (0, 0, 0, 102)), ("remains", 30, 8, hexc("#701818")),
                         ("remains2", 30, 8, hexc("#5A4020")), ("debris", 10, 10, hexc("#8A5A30")),
                         ("shot", 16, 6, YELLOW), ("hero", 8, 8, GOLD)):
        units.add(key, w, h, c)
    units.pack("units")

    for n in range(1, 18):
        t = 9 if n == 17 else n - 1
        names = ["body%d_%d" % (t, k) for k in range(len(LOOKS))] + ["gib%d" % t]
        parts = [[(body, -20, -60)] for body in names[:-1]] + [[(names[-1], -5, -5)]]
        write_sprite("spx_e/e%d.sprite" % n, units, names, parts, unit_sequences())

    parts = [[("shadow", -20, -5)], [("remains", -15, -8)], [("remains2", -15, -8)], [("debris", -5, -5)],
             [("shot", -8, -3)]]
    seqs = [[4]] * 9 + [[4, 4]] * 3 + [[3] * 4] * 4 + [[1] * 24, [2] * 24, [1] * 24, [0]]
    write_sprite("spx_effect/stage_ef.sprite", units, ["shadow", "remains", "remains2", "debris", "shot"],
                 parts, seqs)

    # Ship (wheel mode): UVs into the units atlas, which the code binds for it.
    a = Anim("spx_hero/caoren")
    for _ in range(2):                            # idle, moving
        a.same(8, q(GOLD, -25, -70, 25, 0))
    a.write({GOLD: units.rects["hero"]}, units.size)


def build_backdrop():
    # One rectangle per layer; 2000 wide covers the camera's 0..1200 at any parallax. The 2048-wide
    # PNG is scaled to 1024 on upload; the sheet's UVs follow the bitmap size, so they stay right.
    stage = Atlas(2048, 2)
    looks = [("sky", 800, 480, hexc("#A8D0F0")), ("cloud", 120, 30, WHITE), ("far", 2000, 90, hexc("#7088A8")),
             ("near", 2000, 80, hexc("#6A8A6A")), ("trees", 2000, 52, hexc("#2E5A2E")),
             ("fence", 2000, 8, hexc("#7A5030")), ("grass", 2000, 10, hexc("#4CA040")),
             ("ground", 2000, 192, hexc("#8A8A4A")), ("sun", 60, 60, YELLOW), ("moon", 40, 40, hexc("#D8D8E0")),
             ("shot", 16, 6, YELLOW)]
    for look in looks:
        stage.add(*look)
    stage.pack("stage_0")
    parts = [[("sky", 0, 0)], [("cloud", 100, 40)], [("far", 0, 170)], [("near", 0, 200)], [("cloud", 250, 110)],
             [("trees", 0, 230)], [("fence", 0, 276)], [("grass", 0, 280)], [("ground", 0, 288)],
             [("shot", -8, -3)]] + [[]] * 15 + [[("sun", -30, -30)], [("moon", -20, -20)]]
    # Sequences 9, 10, 11 and 16 are the projectile shots (Unit.spawnProjectile draws this sheet).
    seqs = [[9, 9] if i in (9, 10, 11, 16) else [i] for i in range(27)]
    write_sprite("spx_bg/stage_0.sprite", stage, [n for n, *_ in looks], parts, seqs)


# ---------------------------------------------------------------- plain PNGs and sounds

def build_images():
    write_png("splash", 800, 480, [(0, 0, 800, 480, SLATE)])
    write_png("mask", 16, 16, [(0, 0, 16, 16, hexc("#B8C0E0"))])
    write_png("dawn", 16, 16, [(0, 0, 16, 16, hexc("#FFE8D0"))])
    write_png("sd_logo", 256, 64, [(0, 0, 256, 64, hexc("#304870"))])
    for name, c, word in (("sd_auto", AMBER, "AUTO LOGIN"), ("sd_login", GREEN, "LOGIN"),
                          ("sd_register", BUTTONS[2], "REGISTER"), ("sd_play", BUTTONS[3], "PLAY"),
                          ("sd_forget", BUTTONS[5], "FORGOT PW"), ("sd_back", GREY, "BACK")):
        write_png(name, 160, 48, [(0, 0, 160, 48, c, word)])


def write_wav(name, freq, seconds, level):
    n = int(11025 * seconds)
    ramp = min(n // 4, 110)
    samples = []
    for i in range(n):
        env = min(1.0, i / ramp, (n - 1 - i) / ramp) if ramp else 1.0
        samples.append(int(32767 * level * env * math.sin(2 * math.pi * freq * i / 11025)))
    pcm = struct.pack("<%dh" % n, *samples)
    head = struct.pack("<4sI4s4sIHHIIHH4sI", b"RIFF", 36 + len(pcm), b"WAVE", b"fmt ", 16, 1, 1,
                       11025, 22050, 2, 16, b"data", len(pcm))
    write(os.path.join(RAW, name + ".wav"), head + pcm)


def build_sounds():
    for i in range(59):                       # SOUND_FILES slots: short beeps, pitch rising with the id
        write_wav("s%02d" % i, 300 + 25 * i, 0.04, 0.3)
    for name, freq in (("m_menu", 220), ("m4", 330), ("m6", 110)):
        write_wav(name, freq, 0.5, 0.05)      # quiet loops for MediaPlayer


if __name__ == "__main__":
    write_tables()
    build_ui()
    build_effects()
    build_units()
    build_backdrop()
    build_images()
    build_sounds()
