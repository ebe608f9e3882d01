// Shared by every page: calls the screen's activity through the bridge BridgeWebview exposes.
function call(fun, obj) { window.bridge.bridge_call(fun, JSON.stringify(obj || {})); }
function open_page(name, obj) { obj = obj || {}; obj.page_name = name; call('page_open', obj); }
function back() { call('click_but_back'); }
function show(id, text) { document.getElementById(id).textContent = text === undefined ? '' : text; }
function fields(names) {
  var obj = {};
  names.forEach(function (n) { obj[n] = document.getElementById(n).value; });
  return obj;
}
