// TransGate local proof library: picks the watched request, replays it, hashes the response and reports to window.Android.
'use strict';

let tgParams = null;   // params given to transGateInit
let tgKept = null;     // last request that matched an API intercept

// Call window.Android[method](value) if it exists; never throws.
function send(method, value) {
  try {
    const a = window.Android;
    if (a && typeof a[method] === 'function') a[method](value);
  } catch (e) { /* no bridge: ignore */ }
}

function tgApis() {
  const t = tgParams && tgParams.taskInfo;
  const apis = (t && t.schema_data && t.schema_data.APIs) || [];
  return apis.filter(a => a && a.intercept && a.intercept.url);
}

// Match rule: method equal (case-insensitive; missing intercept method = any),
// and url equal to the intercept url, or starting with it once the intercept's
// query string and trailing slash are removed.
function tgMatches(req, ic) {
  if (ic.method && String(ic.method).toUpperCase() !== String(req.method || 'GET').toUpperCase()) return false;
  const url = String(req.url || '');
  const base = String(ic.url).split('?')[0].replace(/\/+$/, '');
  return url === ic.url || (base !== '' && url.startsWith(base));
}

function transGateInit(params) {
  tgParams = params || {};
  tgKept = null;
  send('transGateInit', tgApis().length ? 'true' : 'false');
}

function pushRequest(payload) {
  const list = (payload && payload.requests) || [];
  const apis = tgApis();
  for (const s of list) {
    let req;
    try { req = typeof s === 'string' ? JSON.parse(s) : s; } catch (e) { continue; }
    if (!req || typeof req !== 'object') continue;
    if (apis.some(a => tgMatches(req, a.intercept))) {
      tgKept = req;
      send('pushRequsetResult', 'true');
    }
  }
}

// Headers a page may not set through fetch (they are dropped from the replay).
const TG_FORBIDDEN = ['accept-charset', 'accept-encoding', 'access-control-request-headers',
  'access-control-request-method', 'connection', 'content-length', 'cookie', 'cookie2', 'date',
  'dnt', 'expect', 'host', 'keep-alive', 'origin', 'referer', 'set-cookie', 'te', 'trailer',
  'transfer-encoding', 'upgrade', 'via'];

function tgHeaders(h) {
  const out = {};
  for (const k of Object.keys(h || {})) {
    const n = k.toLowerCase();
    if (h[k] == null || TG_FORBIDDEN.includes(n) || n.startsWith('proxy-') || n.startsWith('sec-')) continue;
    out[k] = String(h[k]);
  }
  return out;
}

async function tgSha256Hex(text) {
  const buf = await crypto.subtle.digest('SHA-256', new TextEncoder().encode(text));
  return Array.from(new Uint8Array(buf), b => b.toString(16).padStart(2, '0')).join('');
}

async function transGateRun(account) {
  const req = tgKept;
  if (!req) { send('transGateRun', 'false'); return; }
  try {
    const p = tgParams || {};
    const method = String(req.method || 'GET').toUpperCase();
    const opts = { method, headers: tgHeaders(req.requestHeaders), credentials: 'include' };
    let body = req.requestBody;
    if (body != null && typeof body !== 'string') body = JSON.stringify(body);
    if (method !== 'GET' && method !== 'HEAD' && body) opts.body = body;

    send('printMessages', 'Replaying request...');
    const res = await fetch(req.url, opts);
    send('printMessages', 'Hashing response...');
    const hex = await tgSha256Hex(await res.text());
    const result = {
      task_id: p.taskInfo && p.taskInfo.task, account, app_id: p.app_id, schema_id: p.schema_id,
      chain_type: p.chain_type, url: req.url, method, status: res.status,
      response_sha256: hex, timestamp: Date.now()
    };
    send('printMessages', 'Proof ready');
    send('transGateRun', JSON.stringify(result));
  } catch (e) {
    send('transGateRun', 'Proof failed: ' + ((e && e.message) || String(e)));
  }
}
