// Stand-in for the app's server, written for local runs and tests.
// Everything is kept in memory and lost on exit; it listens on 127.0.0.1 only.
// REST under /api/ (plain Node http) and socket.io 2.x on the same server.
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const querystring = require('querystring');

const HOST = '127.0.0.1';
const PORT = parseInt(process.env.PORT, 10) || 8080;
const BASE = `http://${HOST}:${PORT}`;
const MAX_BODY = 50 * 1024 * 1024;

// ---- in-memory state ----
const users = [];            // {_id, fullname, mobile, status, profilePic?, __v}
const groups = [];           // {_id, groupname, groupStartDate, groupIcon?, __v, users: [{userId, usertype}]}
const files = new Map();     // storedName -> {data: Buffer, contentType}
const socketsByMobile = new Map(); // mobile -> Set<socket>

const newId = () => crypto.randomBytes(12).toString('hex');
const present = (v) => v !== undefined && v !== null && v !== '' && v !== 'null';

// ---- shapes ----
function userShape(u) {
  const o = { _id: u._id, fullname: u.fullname, mobile: u.mobile, status: u.status };
  if (present(u.profilePic)) o.profilePic = u.profilePic;
  o.__v = u.__v;
  return o;
}

function memberShape(u) {
  const o = { _id: u._id, fullname: u.fullname, mobile: u.mobile };
  if (present(u.profilePic)) o.profilePic = u.profilePic;
  return o;
}

function groupShape(g) {
  const o = { _id: g._id, groupname: g.groupname, groupStartDate: g.groupStartDate };
  if (present(g.groupIcon)) o.groupIcon = g.groupIcon;
  o.__v = g.__v;
  o.users = [];
  for (const m of g.users) {
    const u = users.find((x) => x._id === m.userId);
    if (u) o.users.push({ user: memberShape(u), usertype: m.usertype });
  }
  return o;
}

function groupsOfMobile(mobile) {
  return groups.filter((g) => g.users.some((m) => {
    const u = users.find((x) => x._id === m.userId);
    return u && u.mobile === mobile;
  }));
}

// "userId|type,userId|type" -> [{userId, usertype}], unknown ids skipped
function parseMembers(text) {
  const out = [];
  for (const part of String(text || '').split(',')) {
    const [id, type] = part.split('|').map((s) => (s || '').trim());
    if (!id || !users.some((u) => u._id === id) || out.some((m) => m.userId === id)) continue;
    out.push({ userId: id, usertype: type === 'admin' ? 'admin' : 'user' });
  }
  return out;
}

// ---- file types ----
const MIME = {
  mp3: 'audio/mpeg', '3gp': 'audio/3gpp', amr: 'audio/amr', m4a: 'audio/mp4', aac: 'audio/aac',
  wav: 'audio/wav', ogg: 'audio/ogg', jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png',
  gif: 'image/gif', webp: 'image/webp', pdf: 'application/pdf', txt: 'text/plain',
};
const extOf = (name) => path.extname(name || '').slice(1).toLowerCase();

function fileType(filename, contentType) {
  const ext = extOf(filename);
  const ct = String(contentType || '').toLowerCase();
  if (['mp3', '3gp', 'amr', 'm4a', 'aac', 'wav', 'ogg'].includes(ext) || ct.startsWith('audio/')) return 'audio';
  if (['jpg', 'jpeg', 'png', 'gif', 'webp'].includes(ext) || ct.startsWith('image/')) return 'images';
  return 'doc';
}

// ---- multipart/form-data parser (binary safe) ----
function parseMultipart(body, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  if (!m) return null;
  const delim = Buffer.from('--' + (m[1] || m[2]).trim());
  const parts = [];
  let pos = body.indexOf(delim);
  while (pos !== -1) {
    let start = pos + delim.length;
    if (body.slice(start, start + 2).toString() === '--') break; // closing boundary
    if (body.slice(start, start + 2).toString() === '\r\n') start += 2;
    const next = body.indexOf(delim, start);
    if (next === -1) break;
    const headEnd = body.indexOf('\r\n\r\n', start);
    if (headEnd === -1 || headEnd > next) break;
    const headers = {};
    for (const line of body.slice(start, headEnd).toString('utf8').split('\r\n')) {
      const i = line.indexOf(':');
      if (i > 0) headers[line.slice(0, i).trim().toLowerCase()] = line.slice(i + 1).trim();
    }
    let end = next;
    if (body[end - 2] === 0x0d && body[end - 1] === 0x0a) end -= 2; // CRLF before the boundary
    const cd = headers['content-disposition'] || '';
    const name = /\bname="([^"]*)"/i.exec(cd);
    const filename = /\bfilename="([^"]*)"/i.exec(cd);
    parts.push({
      name: name ? name[1] : '',
      filename: filename ? filename[1] : undefined,
      contentType: headers['content-type'],
      data: body.slice(headEnd + 4, end),
    });
    pos = next;
  }
  return parts;
}

// ---- http helpers ----
function send(res, status, obj) {
  const body = Buffer.from(JSON.stringify(obj));
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': body.length });
  res.end(body);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > MAX_BODY) { reject(new Error('body too large')); req.destroy(); return; }
      chunks.push(c);
    });
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

function parseFields(req, body) {
  const ct = String(req.headers['content-type'] || '').toLowerCase();
  const text = body.toString('utf8');
  if (ct.includes('application/json') || text.trim().startsWith('{')) return text.trim() ? JSON.parse(text) : {};
  return querystring.parse(text);
}

// ---- routes ----
function getAds(res) {
  const ads = JSON.parse(fs.readFileSync(path.join(__dirname, 'ads.json'), 'utf8'));
  send(res, 200, {
    imageName: `${BASE}/api/img/view?type=ads&f=${encodeURIComponent(ads.image)}`,
    Url: ads.url,
  });
}

function postUser(res, f) {
  const mobile = f.mobile === undefined || f.mobile === null ? '' : String(f.mobile).trim();
  if (!mobile) return send(res, 400, { error: 'mobile is required' });
  let u = users.find((x) => x.mobile === mobile);
  if (!u) {
    u = {
      _id: newId(), fullname: f.fullname || '', mobile,
      status: present(f.status) ? f.status : 'Hey there! I am using this app', __v: 0,
    };
    if (present(f.profilePic)) u.profilePic = f.profilePic;
    users.push(u);
  } else {
    if (f.fullname !== undefined && f.fullname !== null) u.fullname = f.fullname;
    if (present(f.status)) u.status = f.status;
    if (present(f.profilePic)) u.profilePic = f.profilePic;
  }
  send(res, 200, { profile: userShape(u), groups: groupsOfMobile(mobile).map(groupShape) });
}

function getUsers(res, q) {
  let list = users;
  if (q.search) {
    const s = String(q.search).toLowerCase();
    list = list.filter((u) => String(u.fullname).toLowerCase().includes(s));
  }
  const from = parseInt(q.f, 10) || 0;
  const to = q.t === undefined ? list.length : parseInt(q.t, 10) || 0;
  send(res, 200, list.slice(from, to).map(userShape));
}

function getGroups(res, q) {
  if (q.groupId !== undefined) {
    const g = groups.find((x) => x._id === q.groupId);
    return send(res, 200, g ? [groupShape(g)] : []);
  }
  if (q.mobile !== undefined) return send(res, 200, groupsOfMobile(String(q.mobile)).map(groupShape));
  send(res, 400, { error: 'mobile or groupId is required' });
}

function postGroup(res, f) {
  if (f.action === 'create') {
    const g = {
      _id: newId(), groupname: f.groupName || '', groupStartDate: new Date().toISOString(),
      __v: 0, users: parseMembers(f.users),
    };
    if (present(f.groupIcon)) g.groupIcon = f.groupIcon;
    groups.push(g);
    return send(res, 200, groupShape(g));
  }
  if (f.action === 'update') {
    const g = groups.find((x) => x._id === f.groupId);
    if (!g) return send(res, 404, { error: 'unknown group' });
    if (present(f.groupName)) g.groupname = f.groupName;
    if (present(f.groupIcon)) g.groupIcon = f.groupIcon;
    g.users = parseMembers(f.users);
    g.__v += 1;
    return send(res, 200, groupShape(g));
  }
  send(res, 400, { error: 'action must be create or update' });
}

function postUpload(req, res, body) {
  const parts = parseMultipart(body, req.headers['content-type']);
  const filePart = parts && parts.find((p) => p.name === 'object' && p.filename !== undefined);
  if (!filePart) return send(res, 400, { error: 'multipart part "object" with a file is required' });
  const ext = extOf(filePart.filename);
  const stored = Date.now() + '-' + crypto.randomBytes(6).toString('hex') + (ext ? '.' + ext : '');
  const type = fileType(filePart.filename, filePart.contentType);
  const ct = MIME[ext] || (filePart.contentType && filePart.contentType !== 'application/octet-stream'
    ? filePart.contentType : 'application/octet-stream');
  files.set(stored, { data: filePart.data, contentType: ct });
  send(res, 200, { name: stored, type });
}

function viewFile(res, q) {
  const name = String(q.f || '');
  let data;
  let ct;
  if (q.type === 'ads') {
    const p = path.join(__dirname, path.basename(name));
    if (name && name === path.basename(name) && name !== 'ads.json' && MIME[extOf(name)] && fs.existsSync(p)) {
      data = fs.readFileSync(p);
      ct = MIME[extOf(name)];
    }
  } else if (files.has(name)) {
    ({ data, contentType: ct } = files.get(name));
  }
  if (!data) return send(res, 404, { error: 'file not found' });
  res.writeHead(200, { 'Content-Type': ct, 'Content-Length': data.length });
  res.end(data);
}

async function handle(req, res) {
  const url = new URL(req.url, BASE);
  const q = Object.fromEntries(url.searchParams);
  const route = req.method + ' ' + url.pathname.replace(/\/+$/, '');
  switch (route) {
    case 'GET /api/ads': return getAds(res);
    case 'POST /api/user': return postUser(res, parseFields(req, await readBody(req)));
    case 'GET /api/user': return getUsers(res, q);
    case 'GET /api/group': return getGroups(res, q);
    case 'POST /api/group': return postGroup(res, parseFields(req, await readBody(req)));
    case 'POST /api/upload': return postUpload(req, res, await readBody(req));
    case 'GET /api/img/view': return viewFile(res, q);
    default: return send(res, 404, { error: 'not found' });
  }
}

const server = http.createServer((req, res) => {
  handle(req, res).catch((err) => {
    if (!res.headersSent) send(res, err instanceof SyntaxError ? 400 : 500, { error: err.message });
  });
});

// ---- socket.io ----
const io = require('socket.io')(server);

function emitToMobile(mobile, event, payload) {
  const set = socketsByMobile.get(String(mobile));
  if (set) for (const s of set) s.emit(event, payload);
}

io.on('connection', (socket) => {
  const mobile = String(socket.handshake.query.mobile || '');
  if (mobile) {
    if (!socketsByMobile.has(mobile)) socketsByMobile.set(mobile, new Set());
    socketsByMobile.get(mobile).add(socket);
    socket.join(mobile);
  }

  socket.on('sendMessage', (p) => {
    if (!p || p.touser === undefined) return;
    const set = socketsByMobile.get(String(p.touser));
    if (set) for (const s of set) if (s !== socket) s.emit('receiveMessage', p);
  });
  socket.on('sendGroupMessage', (p) => {
    if (p && p.touser !== undefined) socket.to(String(p.touser)).emit('receiveMessage', p);
  });
  socket.on('room', (groupId) => { if (groupId) socket.join(String(groupId)); });
  socket.on('leaveroom', (groupId) => { if (groupId) socket.leave(String(groupId)); });
  socket.on('setGroupRefresh', (p) => {
    if (!p) return;
    for (const m of String(p.invitedUsers || '').split(',').map((s) => s.trim()).filter(Boolean)) {
      emitToMobile(m, 'getGroupRefresh', p);
    }
  });
  socket.on('refreshGroupMembers', (p) => {
    if (p && p.touser !== undefined) socket.to(String(p.touser)).emit('setRefreshGroupMembers', p);
  });

  socket.on('disconnect', () => {
    const set = socketsByMobile.get(mobile);
    if (set) {
      set.delete(socket);
      if (set.size === 0) socketsByMobile.delete(mobile);
    }
  });
});

server.listen(PORT, HOST, () => console.log(`listening on ${BASE}`));
