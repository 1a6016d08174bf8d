#!/usr/bin/env python3
"""A stand-in for the game's balance-patch server (http://play.example/warlords_balancer/patch.php),
NOT the real one: a plain local HTTP server for trying Settings > Install patch.

    python3 stubs/patch_server.py [--port 8765] [--id 2] [--name NAME] [--patch stubs/patch.txt]

It listens on 127.0.0.1 only; --port 0 takes a free port. The first line on stdout is
"patch_server listening on 127.0.0.1:PORT ...". The game keeps its URL and reaches this server
as an HTTP proxy: start the game's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
Requests are answered by path and query whatever the host (proxied absolute URLs included):

    GET .../warlords_balancer/patch.php         int patch id, then the name (DataOutput.writeUTF)
    GET .../warlords_balancer/patch.php?id=ID   the binary patch (Patch.readInPatch)

Anything else, or another id, is a 404. The patch is the source file --patch (the notation of
castlelords/src/pack/patch.txt), encoded by patch_bytes() from castlelords/src/pack/pack.py. The game
replaces only the tables a patch holds but from then on loads only those from its record store,
so the source must hold every table, as the default does.
"""
import argparse
import os
import struct
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.join(HERE, '..', 'castlelords', 'src', 'pack'))
from pack import patch_bytes  # noqa: E402

PATH = '/warlords_balancer/patch.php'


def java_utf(text):
    """DataOutput.writeUTF: unsigned short length, then modified UTF-8 (NUL as C0 80, characters
    above U+FFFF as two encoded surrogates)."""
    out = bytearray()
    for ch in text:
        c = ord(ch)
        if c > 0xFFFF:
            c -= 0x10000
            units = (0xD800 + (c >> 10), 0xDC00 + (c & 0x3FF))
        else:
            units = (c,)
        for u in units:
            out += b'\xc0\x80' if u == 0 else chr(u).encode('utf-8', 'surrogatepass')
    return struct.pack('>H', len(out)) + bytes(out)


def handler(patch_id, name, patch):
    head = struct.pack('>i', patch_id) + java_utf(name)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlsplit(self.path)           # a path, or an absolute URL when proxied
            query = parse_qs(url.query)
            body = None
            if url.path == PATH and not query:
                body = head
            elif url.path == PATH and query.get('id') == [str(patch_id)]:
                body = patch
            if body is None:
                self.send_error(404)
                return
            self.send_response(200)
            self.send_header('Content-Type', 'application/octet-stream')
            self.send_header('Content-Length', str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    return Handler


def main():
    ap = argparse.ArgumentParser(description='Stand-in for the game\'s balance-patch server.')
    ap.add_argument('--port', type=int, default=8765, help='port on 127.0.0.1, 0 = a free one')
    ap.add_argument('--id', type=int, default=2, help='the patch id served')
    ap.add_argument('--name', default='Cheaper pikers', help='the patch name served')
    ap.add_argument('--patch', default=os.path.join(HERE, 'patch.txt'), help='patch source file')
    args = ap.parse_args()
    patch = patch_bytes(os.path.abspath(args.patch))
    server = ThreadingHTTPServer(('127.0.0.1', args.port),
                                 handler(args.id, args.name, patch))
    print('patch_server listening on 127.0.0.1:%d, patch %d "%s" (%d bytes from %s)'
          % (server.server_address[1], args.id, args.name, len(patch), args.patch), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
