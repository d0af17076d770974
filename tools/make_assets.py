#!/usr/bin/env python3
"""Writes the game's placeholder data, art and sounds (tables, sprites, PNGs, WAVs).

Run from the repository root: python3 tools/make_assets.py
Output: src/main/assets/**, src/main/res/drawable-nodpi/*.png, src/main/res/raw/*.wav.
The game's own formats (.cfg, .data, .sprite) are big-endian. Art is one solid colour per
element; reruns give the same bytes.
"""
import colorsys
import math
import os
import struct
import zlib

ASSETS = "src/main/assets"
DRAWABLE = "src/main/res/drawable-nodpi"
RAW = "src/main/res/raw"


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


def unit_colour(t):
    return hsv(22.5 * t, 0.65, 0.9)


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


def write_png(name, w, h, fills):
    """fills: (x, y, w, h, rgba) painted in order over a transparent image."""
    palette = [CLEAR]
    for f in fills:
        if f[4] not in palette:
            palette.append(f[4])
    rows = [bytearray(w) for _ in range(h)]
    for x, y, fw, fh, c in fills:
        idx = bytes([palette.index(c)]) * fw
        for r in rows[y:y + fh]:
            r[x:x + fw] = idx
    raw = b"".join(b"\0" + bytes(r) for r in rows)
    png = (b"\x89PNG\r\n\x1a\n"
           + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
           + chunk(b"PLTE", b"".join(bytes(c[:3]) for c in palette))
           + chunk(b"tRNS", bytes(c[3] for c in palette))
           + chunk(b"IDAT", zlib.compress(raw, 9))
           + chunk(b"IEND", b""))
    write(os.path.join(DRAWABLE, name + ".png"), png)


class Atlas:
    """Shelf-packed atlas of solid cells; each cell keeps a gutter of its own colour."""

    def __init__(self, width, gutter):
        self.width, self.gutter, self.items, self.rects = width, gutter, [], {}

    def add(self, key, w, h, colour):
        if key not in self.rects:
            self.rects[key] = None
            self.items.append((key, w, h, colour))

    def pack(self, name):
        g, shelves, fills, top = self.gutter, [], [], 0
        for key, w, h, c in sorted(self.items, key=lambda it: -it[2]):
            cw, ch = w + 2 * g, h + 2 * g
            for s in shelves:
                if s[2] + cw <= self.width and ch <= s[1]:
                    break
            else:
                s = [top, ch, 0]
                shelves.append(s)
                top += ch
            fills.append((s[2], s[0], cw, ch, c))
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


FILLER = (q(CLEAR, 0, 0, 1, 1),)


class Anim:
    """Frames (lists of solid quads) and animations (lists of frame indices) of one .data file."""

    def __init__(self, path):
        self.path, self.colours, self.frames, self.index, self.anims = path, [], [], {}, []

    def frame(self, *quads):
        if quads not in self.index:
            for quad in quads:
                if quad[0] not in self.colours:
                    self.colours.append(quad[0])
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
        out = [struct.pack(">hi", 0, len(self.colours))]
        for c in self.colours:
            x, y, rw, rh = rects[c]
            u0, v0, u1, v1 = x / w, y / h, (x + rw) / w, (y + rh) / h
            out.append(struct.pack(">8f", u0, v0, u1, v0, u0, v1, u1, v1))
        out.append(struct.pack(">i", len(self.frames)))
        for quads in self.frames:
            out.append(struct.pack(">i", len(quads)))
            for c, x0, y0, x1, y1 in quads:
                out.append(struct.pack(">i8f", self.colours.index(c), x0, 0.0 - y0, x1, 0.0 - y0,
                                       x0, 0.0 - y1, x1, 0.0 - y1))
            out.append(struct.pack(">i", 0))
        out.append(struct.pack(">i", len(self.anims)))
        for a in self.anims:
            out.append(struct.pack(">i%di" % len(a), len(a), *a))
        write(os.path.join(ASSETS, self.path + ".data"), b"".join(out))

    def write_with_atlas(self, png):
        atlas = Atlas(16 if len(self.colours) <= 16 else 32 if len(self.colours) <= 64 else 64, 1)
        for c in self.colours:
            atlas.add(c, 2, 2, c)
        atlas.pack(png)
        self.write(atlas.rects, atlas.size)


def digits(w, h, extra=()):
    return [(q(DIGITS[d], 0, 0, w, h),) for d in range(10)] + list(extra)


def build_ui():
    a = Anim("spx_effect/font_effect")
    a.same(8, q(RED, -150, -40, 150, 40))
    a.same(8, q(BLUE, -150, -40, 150, 40))
    a.anim((q(SLATE, -200, -110, 200, 110),), (q(GREEN, 0, 0, 50, 50),), (q(RED, 0, 0, 50, 50),))
    a.anim((q(SLATE, -250, -60, 250, 60),))
    a.anim(*digits(18, 24, [(q(GOLD, 0, 0, 24, 24),)]))
    a.anim(*digits(18, 24, [(q(WHITE, 25, -80, 110, -56),)]))
    a.anim((q(SLATE, -250, -130, 250, 130),), (q(GOLD, -80, -125, 80, -95),))
    for half in (30, 60, 90):                     # ratings 3, 4, 5: one, two, three star widths
        a.same(8, q(GOLD, -half, 20, half, 60))
    a.anim((q(AMBER, 0, 0, 160, 60),))
    a.write_with_atlas("font_effect")

    a = Anim("spx_ui/level")
    a.anim((q(SLATE, 540, 40, 790, 175), q(SLATE, 525, 175, 770, 245)))
    plate = hexc("#304868")
    a.anim(*[(q(c, 0, 0, w, 12),) for c in (GREEN, DARK) for w in (5, 10, 5)], (q(plate, 0, 0, 75, 55),))
    a.anim(FILLER)
    a.anim(FILLER, (q(GOLD, 0, 0, 36, 16),), (q(AMBER, 0, 0, 90, 16),))
    a.anim(*digits(11, 16))
    a.anim(*[(q(BUTTONS[i], 0, 0, 160, 60),) for i in (6, 0, 4)])
    a.write_with_atlas("ui_level")

    a = Anim("spx_ui/playing")
    a.anim(FILLER)
    a.anim(FILLER)
    a.anim(*[(q(BUTTONS[i], -70, -22, 70, 22),) for i in (6, 4, 0)])
    a.anim(FILLER, FILLER, (q(RED, -3, -3, 3, 3),), (q(BLUE, -3, -3, 3, 3),))
    a.anim((q(AMBER, 0, 0, 56, 56),))
    a.write_with_atlas("ui_playing")

    a = Anim("spx_ui/main")
    a.anim((q((0, 0, 0, 102), 0, 0, 800, 100), q((0, 0, 0, 102), 0, 410, 800, 480)),
           (q(BLUE, 0, 16, 36, 28), q(RED, 764, 16, 800, 28)),
           (q(BLUE, 0, 0, 300, 10),), (q(RED, -300, 0, 0, 10),))
    a.anim(*digits(16, 22))
    a.anim(*[(q(hsv(50, 0.2 + 0.06 * d, 1.0), 0, 0, 22, 30),) for d in range(10)], (q(RED, 0, 0, 30, 30),))
    a.anim(*[(q(unit_colour(t), 0, 0, 50, 50),) for t in SLOT_TYPES])
    a.anim(FILLER, FILLER, (q(WHITE, -8, -8, 8, 8),), (q((0, 0, 0, 128), 0, 0, 245, 65),))
    a.anim((q(GOLD, 0, 0, 100, 8),), (q(GREEN, 0, 0, 100, 8),), (q(CYAN, 0, 0, 100, 8),))
    a.anim(*[(q(hsv(27 * i, 0.7, 0.95), -25, -25, 25, 25),) for i in range(13)])
    a.anim((q(CYAN, 0, 0, 14, 14),), (q(GREEN, 0, 0, 14, 14),), (q(GOLD, 0, 0, 14, 14),), (q(WHITE, 0, 0, 60, 60),))
    locked = (q(DARK, 0, 0, 54, 54),)
    a.anim(*[(q(unit_colour(t), 0, 0, 54, 54),) for t in SLOT_TYPES], *[locked] * 5)
    a.anim(*digits(11, 16, [(q(WHITE, 0, 0, 11, 16),)]))
    a.anim(*[(q(unit_colour(t), -32, -32, 32, 32),) for t in SLOT_TYPES])
    a.anim(*[(q(shade(YELLOW, 1.0 if k % 2 == 0 else 0.6), -10, -16, 10, -2),) for k in range(4)])
    a.write_with_atlas("ui_main")

    a = Anim("spx_ui/menu")
    a.anim((q(SLATE, 0, 0, 360, 90),))
    a.anim(*[(q(BUTTONS[i], -80, -22, 80, 22),) for i in range(7)])
    a.anim(*[(q(WHITE, 340 + 5 * k, 70, 360 + 5 * k, 90),) for k in range(4)])
    a.anim((q(AMBER, 0, 0, 200, 60),))
    a.write_with_atlas("ui_menu")

    a = Anim("spx_ui/stage")
    a.anim((q(GREY, -180, -115, 180, 115),), (q(hexc("#A05050"), -180, -115, 180, 115),),
           (q(hexc("#000000"), -40, -40, 40, 40),), (q(GOLD, -20, -20, 20, 20),),
           (q(YELLOW, -170, -105, -90, -75),))
    a.anim((q(hexc("#A040C0"), -150, -90, 150, 90),), (q(hexc("#40A050"), -150, -90, 150, 90),))
    a.anim(*digits(16, 22, [(q(WHITE, 0, 0, 80, 22),)]))
    a.anim((q(BG, 0, 0, 800, 480),))
    a.anim((q(BUTTONS[6], 0, 0, 160, 60),), (q(BUTTONS[0], 0, 0, 160, 60),))
    a.anim(*[(q(BUTTONS[i], 0, 0, 200, 60),) for i in (2, 6, 3)])
    a.write_with_atlas("ui_stage")

    a = Anim("spx_ui/tips")
    a.anim(*[(q(hsv(22.5 * k, 0.3, 1.0), -40, -40, 40, 40),) for k in range(16)])
    a.anim((q(GREEN, 0, 0, 60, 20),), (q(SLATE[:3] + (230,), 0, 0, 700, 330),), (q(RED, 0, 0, 150, 40),),
           (q(hexc("#A040C0"), 0, 0, 200, 36),), (q(BUTTONS[2], 0, 0, 200, 36),),
           (q(BUTTONS[1], 0, 0, 200, 36),), (q(DARK, 0, 0, 54, 54),))
    go = (q(GREEN, -19, 0, 141, 70),)
    a.anim(go, go, (q(GREY, 22, 0, 177, 70),))
    a.write_with_atlas("ui_tips")

    a = Anim("spx_ui/setting")
    a.anim((q(GREEN, 0, 0, 30, 30),),
           (q(SLATE, 120, 0, 680, 360),) + tuple(q(BG, 170, 60 + 80 * k, 210, 100 + 80 * k) for k in range(4)),
           (q(AMBER, 0, 0, 160, 60),),
           *[(q(BUTTONS[i], 70, 0, 500, 60),) for i in (2, 3, 5, 1)])
    a.write_with_atlas("ui_setting")

    a = Anim("spx_ui/about_info")
    a.anim((q(SLATE, -240, 0, 480, 190),), (q(WHITE, -100, -15, 100, 15),), (q(CYAN, -100, -15, 100, 15),),
           (q(AMBER, 0, 0, 160, 60),), (q(BUTTONS[1], 0, 0, 280, 76),), (q(BUTTONS[1], 0, 0, 280, 76),))
    a.write_with_atlas("ui_about")


def build_effects():
    a = Anim("spx_skill/sp_effect")
    dot = lambda c: (q(c, -4, -4, 4, 4),)
    words = {0: 0, 4: 1, 7: 2, 8: 3, 10: 4, 11: 5, 12: 6, 13: 7, 14: 8, 15: 9}   # status overlays
    for n in range(21):
        if n in words:
            a.same(21, q(hsv(36 * words[n], 0.6, 1.0), -16, -84, 16, -64))
        elif n == 2:
            icons = [(q(hsv(32 * k, 0.6, 0.95), -32, -24, -4, 4),) for k in range(11)]
            a.anim(*icons + [icons[0]] * 10)
        elif n == 3:
            a.same(21, q(YELLOW, -8, -8, 8, 8))
        elif n == 5:
            a.same(21, q(hexc("#A0D0FF"), -20, -6, 20, 6))
        elif n == 6:
            a.anim(*[(q(YELLOW[:3] + (255 if k % 2 == 0 else 128,), -30, -10, 30, 10),) for k in range(24)])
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
             13: q(hexc("#70A0FF"), -100, -30, 100, 30), 14: q(hexc("#FF7070"), -100, -30, 100, 30),
             15: q(hexc("#70FF90"), -100, -30, 100, 30)}
    for n in range(16):
        if n in looks:
            c, x0, y0, x1, y1 = looks[n]
            light = tuple(min(255, v + 60) for v in c[:3]) + (c[3],)
            a.anim(*[(q(c if k % 2 == 0 else light, x0, y0, x1, y1),) for k in range(8)])
        else:
            a.same(8, *FILLER)
    a.write_with_atlas("sk_effect")

    a = Anim("spx_bg/castle")
    gate = q(hexc("#5A3A20"), 60, -60, 80, 0)
    a.anim(*[(q(shade(hexc("#A8A8A8"), 1.0 - 0.18 * k), -80, -200, 80, 0), gate) for k in range(4)])
    a.same(8, q(hexc("#9A7A50"), -10, -10, 10, 10))
    a.anim(FILLER)
    for c in (hexc("#FF8020"), YELLOW, RED):
        a.same(8, q(c, -15, -15, 15, 15))
    a.write_with_atlas("castle")

    for n, colour in enumerate((hexc("#A040C0"), hexc("#C03030"), hexc("#40A050")), 1):
        a = Anim("spx_boss/boss%d" % n)
        for _ in range(27):
            a.same(64, q(colour, -90, -130, 90, 100), q(WHITE, -100, -40, -90, -20))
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


HIT = [3, 3, 3, 3, 11, 6, 6, 6, 4, 3, 9, 10, 10, 5, 6, 8]
END = [6, 7, 7, 7, 23, 15, 8, 8, 6, 6, 16, 11, 11, 9, 9, 9]


def unit_sequences(t):
    seqs = []
    for s in range(25):
        if s in (3, 4):
            seqs.append([(k // 3) % 2 for k in range(24)])
        elif s in (5, 6):
            seqs.append([2 if k < HIT[t] else 3 if k <= END[t] else 0 for k in range(24)])
        elif s in (7, 8):
            seqs.append([4 if k < 6 else 5 for k in range(24)])
        else:
            part = 6 if 12 <= s <= 17 or s == 19 else 7 if s == 18 else 4 if s in (9, 21, 22, 23, 24) else 0
            seqs.append([part] * 24)
    return seqs


def build_units():
    units = Atlas(256, 2)
    for t in range(16):
        units.add("body%d" % t, 40, 60, unit_colour(t))
        units.add("dead%d" % t, 60, 12, shade(unit_colour(t), 0.5))
        units.add("gib%d" % t, 10, 10, unit_colour(t))
    for key, w, h, c in (("nose", 8, 8, WHITE), ("blade", 20, 6, hexc("#D0D0D8")), ("armour", 14, 8, GREY),
                         ("shadow", 40, 10, (0, 0, 0, 102)), ("remains", 30, 8, hexc("#701818")),
                         ("remains2", 30, 8, hexc("#5A4020")), ("debris", 10, 10, hexc("#8A5A30")),
                         ("shot", 16, 6, YELLOW), ("hero", 8, 8, GOLD)):
        units.add(key, w, h, c)
    units.pack("units")

    for n in range(1, 18):
        t = 9 if n == 17 else n - 1
        body, nose = "body%d" % t, ("nose", -28, -44)
        stand = [(body, -20, -60), nose]
        parts = [stand, [(body, -20, -63), ("nose", -28, -47)], stand + [("blade", -10, -72)],
                 stand + [("blade", -40, -40)], [(body, -16, -60)], [("dead%d" % t, -30, -12)],
                 [("gib%d" % t, -5, -5)], [("armour", -7, -4)]]
        write_sprite("spx_e/e%d.sprite" % n, units, [body, "dead%d" % t, "gib%d" % t, "nose", "blade", "armour"],
                     parts, unit_sequences(t))

    parts = [[("shadow", -20, -5)], [("remains", -15, -8)], [("remains2", -15, -8)], [("debris", -5, -5)],
             [("shot", -8, -3)]]
    seqs = [[4]] * 9 + [[4, 4]] * 3 + [[3] * 4] * 4 + [[1] * 24, [2] * 24, [1] * 24, [0]]
    write_sprite("spx_effect/stage_ef.sprite", units, ["shadow", "remains", "remains2", "debris", "shot"],
                 parts, seqs)

    # Ship (wheel mode): UVs into the units atlas, which the code binds for it.
    a = Anim("spx_hero/caoren")
    still = (q(GOLD, -25, -70, 25, 0), q(WHITE, -33, -50, -25, -42))
    raised = (q(GOLD, -25, -74, 25, -4), q(WHITE, -33, -54, -25, -46))
    a.anim(*[still] * 8)
    a.anim(*[still, raised] * 4)
    a.write({GOLD: units.rects["hero"], WHITE: units.rects["nose"]}, units.size)


def build_backdrop():
    stage = Atlas(1024, 2)
    looks = [("sky", 800, 480, hexc("#A8D0F0")), ("cloud", 120, 30, WHITE), ("far", 1000, 90, hexc("#7088A8")),
             ("near", 1000, 80, hexc("#6A8A6A")), ("trees", 1000, 52, hexc("#2E5A2E")),
             ("fence", 1000, 8, hexc("#7A5030")), ("grass", 1000, 10, hexc("#4CA040")),
             ("ground", 1000, 192, hexc("#8A8A4A")), ("sun", 60, 60, YELLOW), ("moon", 40, 40, hexc("#D8D8E0")),
             ("shot", 16, 6, YELLOW)]
    for look in looks:
        stage.add(*look)
    stage.pack("stage_0")
    strip = lambda n, y: [(n, 0, y), (n, 1000, y)]
    parts = [[("sky", 0, 0)], [("cloud", 100, 40), ("cloud", 450, 70), ("cloud", 800, 30)],
             strip("far", 170), strip("near", 200), [("cloud", 250, 110), ("cloud", 650, 90), ("cloud", 900, 130)],
             strip("trees", 230), strip("fence", 276), strip("grass", 280), strip("ground", 288),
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
    for name, c in (("sd_auto", AMBER), ("sd_login", GREEN), ("sd_register", BUTTONS[2]),
                    ("sd_play", BUTTONS[3]), ("sd_forget", BUTTONS[5]), ("sd_back", GREY)):
        write_png(name, 160, 48, [(0, 0, 160, 48, c)])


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
