#!/usr/bin/env python3
"""Writes src/main/resources/bin/music.bin: the 12 tracks at MusicPlayer's offsets, each of
exactly its length: WAV files of silence (8 kHz, 8 bit, mono) and, for track 10, a MIDI file of
one second of silence padded with a text event. Not part of the build; run from the project root:
    python3 tools/music_bin.py
"""
import struct

OFFSETS = [0, 8028, 14942, 25572, 33228, 37912, 44082, 50624, 56424, 86004, 97004, 108504, 117186]
FORMATS = ["wav"] * 10 + ["mid", "wav"]


def wav(length):
    data = length - 44
    return (b"RIFF" + struct.pack("<I", length - 8) + b"WAVE"
            + b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
            + b"data" + struct.pack("<I", data) + b"\x80" * data)


def vlq(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7F) | 0x80)
        n >>= 7
    return bytes(out)


def midi(length):
    head = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 480)
    tempo = b"\x00\xff\x51\x03\x07\xa1\x20"
    end = vlq(960) + b"\xff\x2f\x00"
    room = length - len(head) - 8 - len(tempo) - len(end)
    n = room - 3
    while len(vlq(n)) + 3 + n != room:
        n -= 1
    text = b"\x00\xff\x01" + vlq(n) + b" " * n
    track = tempo + text + end
    return head + b"MTrk" + struct.pack(">I", len(track)) + track


out = b""
for i, fmt in enumerate(FORMATS):
    length = OFFSETS[i + 1] - OFFSETS[i]
    part = midi(length) if fmt == "mid" else wav(length)
    assert len(part) == length
    out += part
with open("src/main/resources/bin/music.bin", "wb") as f:
    f.write(out)
