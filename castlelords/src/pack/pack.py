#!/usr/bin/env python3
"""Builds every resource the game reads from the plain files next to this script.

    python3 pack.py OUTDIR

images.txt  plain PNG files (placeholder art drawn from a colour and a style)
packs.txt   the jpack packs /f /b /o /u /d /e and /images/catapult
patch.txt   the default balance patch, /t entry 0 (patch_bytes() encodes it)
music.txt   /music/*.mid
t/          the other /t entries: messages, spell texts, tips, then campaign.list

A pack is a run of entries, each a big-endian int length followed by exactly that many bytes
(ImLoader.jpackRead). Only the Python standard library is used.
"""
import os
import re
import struct
import sys
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
T_ENTRIES = 66          # /t: patch, messages, spells, tips, towns, missions, 20 x 3 dialogs


def lines_of(path):
    """Tokens of each line of a spec file. A token starting with '#' begins a comment, unless it
    is a colour like #a0b0c0."""
    with open(os.path.join(HERE, path)) as f:
        for line in f:
            tokens = line.split()
            for k, tok in enumerate(tokens):
                if tok[0] == '#' and not re.fullmatch('#[0-9a-fA-F]{6}', tok):
                    del tokens[k:]
                    break
            if tokens:
                yield tokens


# ---------------------------------------------------------------------------------------------
# Placeholder drawing. A style maps a pixel of cell i (of n) to a palette index:
# 0 transparent, 1 the colour, 2 a darker shade, 3 a lighter shade.

def palette(colour):
    c = int(colour.lstrip('#'), 16)
    def shade(f):
        r, g, b = (min(255, int(((c >> s) & 255) * f)) for s in (16, 8, 0))
        return 0xFF000000 | r << 16 | g << 8 | b
    return [0x00000000, shade(1.0), shade(0.55), shade(1.45)]


def marker(x, y, w, i):
    """A small light square whose position follows the cell index, so frames differ."""
    if w < 8:
        return False
    mx = 2 + (i * 5) % (w - 6)
    return mx <= x < mx + 3 and 2 <= y < 5


def pixel(style, x, y, w, h, i, n):
    edge = x == 0 or y == 0 or x == w - 1 or y == h - 1
    if style == 'clear':
        return 0
    if style == 'fill':
        return 1
    if style == 'box':                      # flat panel with a border and a frame marker
        return 2 if edge else 3 if marker(x, y, w, i) else 1
    if style == 'scene':                    # the colour, over a dark ground band from y = h - 16
        return 2 if y >= h - 16 else 1
    if style == 'sprite':                   # a figure: head on a body, a stripe that moves
        top = h // 4
        if y < top and not w // 4 <= x < w - w // 4:
            return 0
        sx = 1 + (i * 3) % max(1, w - 4)
        if y > top and sx <= x < sx + 2:
            return 3
        return 2 if edge or y == top else 1
    if style == 'disc':                     # a ring growing with the frame index
        r = max(1.5, (min(w, h) / 2 - 0.5) * (i + 1) / n)
        d = ((x - (w - 1) / 2) ** 2 + (y - (h - 1) / 2) ** 2) ** 0.5
        return 0 if d > r else 2 if d > r - 1.5 else 1
    raise ValueError('unknown style ' + style)


def draw(w, h, cols, rows, style):
    """Index rows of a sheet of cols x rows cells, each w x h."""
    n = cols * rows
    return [[pixel(style, x % w, y % h, w, h, (y // h) * cols + x // w, n)
             for x in range(w * cols)] for y in range(h * rows)]


def png(index_rows, pal):
    """An RGBA PNG of the index rows, coloured by pal (ARGB ints)."""
    h, w = len(index_rows), len(index_rows[0])
    raw = bytearray()
    for row in index_rows:
        raw.append(0)
        for p in row:
            c = pal[p]
            raw += bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255, (c >> 24) & 255))

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


def size(text):
    a, b = text.split('x')
    return int(a), int(b)


# ---------------------------------------------------------------------------------------------
# Pack entry payloads (without the length prefix).

def ps2(w, h, fw, fh, xoff, yoff, n, colour, style):
    """PalettedSprite2: palette, frame count, box w/h, then per frame w, h, x/y offset, indices."""
    pal = palette(colour)
    out = struct.pack('>h', len(pal)) + b''.join(struct.pack('>I', c) for c in pal)
    out += struct.pack('>hhh', n, w, h)
    for i in range(n):
        out += struct.pack('>hhhh', fw, fh, xoff, yoff)
        out += bytes(pixel(style, x, y, fw, fh, i, n) for y in range(fh) for x in range(fw))
    return out


def ps1(fw, h, n, colour, style):
    """PalettedSprite: palette, frame count, height, then per frame width and indices."""
    pal = palette(colour)
    out = struct.pack('>h', len(pal)) + b''.join(struct.pack('>I', c) for c in pal)
    out += struct.pack('>hh', n, h)
    for i in range(n):
        out += struct.pack('>h', fw)
        out += bytes(pixel(style, x, y, fw, h, i, n) for y in range(h) for x in range(fw))
    return out


def glyph(w, h, idx, fill, edge):
    """A letter-like block, leaving the last column empty as spacing. Lower case is shorter,
    punctuation (index 62 on) is a small block on the base line."""
    base = h - max(1, h // 8)
    top = h // 4 if idx < 26 or 52 <= idx < 62 else (h * 2) // 5 if idx < 52 else base - h // 5
    rows = []
    for y in range(h):
        row = []
        for x in range(w):
            inside = x < w - 1 and top <= y < base
            border = x in (0, w - 2) or y in (top, base - 1)
            row.append(0 if not inside else edge if border else fill)
        rows.append(row)
    return rows


def nibbles(rows):
    """Two 4-bit pixels per byte, left pixel in the high nibble, odd widths padded."""
    out = bytearray()
    for row in rows:
        r = row + [0] * (len(row) & 1)
        out += bytes(r[k] << 4 | r[k + 1] for k in range(0, len(r), 2))
    return bytes(out)


def font(kind, args):
    """BCFont. fixed: CW CH N FILL EDGE. var: CH N W FILL EDGE (punctuation is half width)."""
    if kind == 'fixed':
        cw, ch, n, fill, edge = args
        return struct.pack('>hhh', cw, ch, n) + b''.join(
            nibbles(glyph(cw, ch, 52 + i % 10 if i < 10 else 62 + i - 10, fill, edge))
            for i in range(n))
    ch, n, w, fill, edge = args
    out = struct.pack('>hh', ch, n)
    for i in range(n):
        gw = w if i < 62 else max(3, w // 2 + 1)
        out += struct.pack('>h', gw) + nibbles(glyph(gw, ch, i, fill, edge))
    return out


def pack_entry(tokens):
    """One packs.txt line -> list of entry payloads."""
    kind, a = tokens[0], tokens[1:]
    if kind == 'png':                       # png W H N COLOUR STYLE: N separate PNG entries
        w, h, n = int(a[0]), int(a[1]), int(a[2])
        pal = palette(a[3])
        return [png([[pixel(a[4], x, y, w, h, i, n) for x in range(w)] for y in range(h)], pal)
                for i in range(n)]
    if kind == 'sheet':                     # sheet W H COLSxROWS COLOUR STYLE: one PNG entry
        cols, rows = size(a[2])
        return [png(draw(int(a[0]), int(a[1]), cols, rows, a[4]), palette(a[3]))]
    if kind == 'ps2':                       # ps2 W H FW FH XOFF YOFF N COLOUR STYLE
        return [ps2(*[int(v) for v in a[:7]], a[7], a[8])]
    if kind == 'ps1':                       # ps1 FW H N COLOUR STYLE
        return [ps1(int(a[0]), int(a[1]), int(a[2]), a[3], a[4])]
    if kind == 'font':
        return [font(a[0], [int(v) for v in a[1:]])]
    raise ValueError('unknown pack line ' + ' '.join(tokens))


def write_pack(path, entries):
    with open(path, 'wb') as f:
        for e in entries:
            f.write(struct.pack('>i', len(e)) + e)


# ---------------------------------------------------------------------------------------------
# The balance patch (Patch.readInPatch): short n, then per table short rows, short cols,
# rows*cols ints, UTF name.

def patch_tables(path):
    """[(name, rows)] from a patch source file. See the head of patch.txt for the notation."""
    tables, name, rows, levels = [], None, None, 0
    for tokens in lines_of(path):
        word = tokens[0]
        if word == 'repeat':
            rows[:] = rows * int(tokens[1])
        elif word == 'levels':
            levels = int(tokens[1])
        elif word[0].isalpha():
            name, rows, levels = word.upper(), [], 0
            tables.append((name, rows))
        elif levels:                        # TYPE NAME LEVEL0 LEVEL1 STEP
            t, v0, v1, step = int(word), int(tokens[2]), int(tokens[3]), int(tokens[4])
            need = (levels - 1) * 24 + t + 1
            rows.extend([[0]] * (need - len(rows)))
            for lv in range(levels):
                rows[lv * 24 + t] = [v0 if lv == 0 else v1 + step * (lv - 1)]
        else:
            rows.append([int(v) for v in tokens])
    for name, rows in tables:
        if not rows or any(len(r) != len(rows[0]) for r in rows):
            raise ValueError('table %s: needs rows of equal length' % name)
    return tables


def patch_bytes(path=os.path.join(HERE, 'patch.txt')):
    """The binary patch for /t entry 0 (also what a patch server sends after the patch id)."""
    tables = patch_tables(path)
    out = struct.pack('>h', len(tables))
    for name, rows in tables:
        out += struct.pack('>hh', len(rows), len(rows[0]))
        out += b''.join(struct.pack('>i', v) for r in rows for v in r)
        out += struct.pack('>H', len(name)) + name.encode('ascii')
    return out


# ---------------------------------------------------------------------------------------------
# Text entries and music.

def text(path):
    """An ASCII text file with '\\n' line ends and a final newline (the readers drop a last
    line without one)."""
    with open(os.path.join(HERE, path), 'rb') as f:
        data = f.read().replace(b'\r\n', b'\n')
    data.decode('ascii')
    return data if data.endswith(b'\n') else data + b'\n'


def campaign_entries():
    """/t entries 4..65: the files named in t/campaign.list, in order. A file may hold several
    entries separated by a line '----'."""
    entries = []
    for tokens in lines_of('t/campaign.list'):
        parts = [b'']
        for line in text(os.path.join('t', tokens[0])).splitlines(True):
            if line == b'----\n':
                parts.append(b'')
            else:
                parts[-1] += line
        entries += parts
    return entries


NOTES = {'C': 0, 'D': 2, 'E': 4, 'F': 5, 'G': 7, 'A': 9, 'B': 11}


def midi(tempo, program, notes):
    """A format 0 MIDI file: tempo (beats per minute), one program, notes like C4:1 or R:2."""
    def vlq(v):
        out = [v & 127]
        while v > 127:
            v >>= 7
            out.insert(0, (v & 127) | 128)
        return bytes(out)
    ev = vlq(0) + b'\xff\x51\x03' + (60000000 // tempo).to_bytes(3, 'big')
    ev += vlq(0) + bytes((0xC0, program))
    rest = 0
    for n in notes:
        name, beats = n.split(':')
        ticks = int(float(beats) * 96)
        if name == 'R':
            rest += ticks
            continue
        key = 12 * (int(name[-1]) + 1) + NOTES[name[0]] + ('#' in name)
        ev += vlq(rest) + bytes((0x90, key, 90)) + vlq(ticks) + bytes((0x80, key, 0))
        rest = 0
    ev += vlq(rest) + b'\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


# ---------------------------------------------------------------------------------------------

def main(out):
    def target(name):
        path = os.path.join(out, name.lstrip('/'))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        return path

    # images.txt: PATH W H COLSxROWS COLOUR STYLE (W x H is one cell)
    for path, w, h, grid, colour, style in lines_of('images.txt'):
        cols, rows = size(grid)
        with open(target(path), 'wb') as f:
            f.write(png(draw(int(w), int(h), cols, rows, style), palette(colour)))

    # packs.txt: 'pack NAME' starts a pack, the lines after it are its entries in order
    packs = {}
    for tokens in lines_of('packs.txt'):
        if tokens[0] == 'pack':
            packs[tokens[1]] = current = []
        else:
            current += pack_entry(tokens)
    for name, entries in packs.items():
        write_pack(target(name), entries)

    t = [patch_bytes(), text('t/messages.txt'), text('t/spells.txt'), text('t/tips.txt')]
    t += campaign_entries()
    if len(t) != T_ENTRIES:
        sys.exit('pack.py: /t has %d entries, the game reads %d' % (len(t), T_ENTRIES))
    write_pack(target('/t'), t)

    for tokens in lines_of('music.txt'):    # PATH TEMPO PROGRAM NOTE:BEATS ...
        with open(target(tokens[0]), 'wb') as f:
            f.write(midi(int(tokens[1]), int(tokens[2]), tokens[3:]))


if __name__ == '__main__':
    if len(sys.argv) != 2:
        sys.exit('usage: pack.py OUTDIR')
    main(sys.argv[1])
