// Shared by the module pages (modules/<type>.html). The app's services are called by loading
// irule://<service>/<method>/<params as JSON>/<callback id>, one call at a time: the next goes
// when the app acks the last (iRule.fireAck); answers come back through iRule.fireCallback.
var iRule = (function () {
	var queue = [], busy = false, lastId = 0, handlers = {};
	function pump() {
		if (!busy && queue.length) {
			busy = true;
			window.location.href = queue.shift();
		}
	}
	// The app decodes only %22 and %5C: every other unsafe char goes as a JSON \u escape
	function escape(json) {
		return json.replace(/[^\x21-\x7e]|[%#?<>`^|]/g, function (c) {
			return '\\u' + ('000' + c.charCodeAt(0).toString(16)).slice(-4);
		}).replace(/\\/g, '%5C').replace(/"/g, '%22');
	}
	return {
		call: function (service, method, params, on) {
			handlers[++lastId] = on || {};
			queue.push('irule://' + service + '/' + method + '/' + escape(JSON.stringify(params || {})) + '/' + lastId);
			pump();
		},
		fireAck: function () {
			busy = false;
			pump();
		},
		fireCallback: function (id, status, data) {
			var on = handlers[id];
			if (on && on[status]) on[status](data);
		}
	};
})();

// The page: its config, the gateway it talks to, and the controls marked data-send / data-key.
var page = {
	config: {},
	info: {},
	code: '',
	show: function (id, text) {
		var e = document.getElementById(id);
		if (e) e.textContent = text;
	},
	// received data: bytes, a text, or a conductor's one-element wrap of either
	text: function (data) {
		if (typeof data === 'string') return data;
		if (!data || !data.length) return '';
		if (typeof data[0] !== 'number') return page.text(data[0]);
		return String.fromCharCode.apply(null, data);
	},
	// HTTP gateways (Nest too) take text, the others bytes
	send: function (text) {
		var bytes = [];
		for (var i = 0; i < text.length; i++) bytes.push(text.charCodeAt(i) & 255);
		iRule.call('gateway', 'send', {data: /HTTP|Nest/.test(page.info.gatewayType) ? text : bytes});
	},
	// the config's text settings, for the pages that only show them
	listConfig: function (cfg) {
		page.show('state', Object.keys(cfg).filter(function (k) { return typeof cfg[k] === 'string' && cfg[k]; })
			.map(function (k) { return k + ': ' + cfg[k]; }).join('; '));
	},
	// "<action> <address> <value>\r", the value being a slider's or the keyed code
	command: function (e) {
		var c = page.config, value = e.value || page.code;
		page.code = '';
		page.show('code', '');
		page.send([e.getAttribute('data-send'), c.address || c.nodeId || c.automationId, value]
			.filter(function (s) { return s; }).join(' ') + '\r');
	}
};

window.onload = function () {
	iRule.call('config', 'getModuleConfig', {}, {success: function (cfg) {
		page.config = cfg || {};
		if (page.config.textColor) document.body.style.color = page.config.textColor;
		page.show('title', page.config.name || document.title);
		if (page.onConfig) page.onConfig(page.config);
	}});
	if (!document.body.hasAttribute('data-gateway')) return;
	iRule.call('gateway', 'getInfo', {}, {success: function (info) {
		page.info = info || {};
		page.show('status', page.info.connectionStatus || '');
		if (page.onInfo) page.onInfo(page.info);
	}});
	var received = function (r) {
		if (r && r.data && r.data.length) page.show('state', page.text(r.data));
	};
	iRule.call('gateway', 'registerReceiveCallback', {}, {start: received, event: received});
	[].forEach.call(document.querySelectorAll('[data-send]'), function (e) {
		e[e.tagName === 'INPUT' ? 'onchange' : 'onclick'] = function () { page.command(e); };
	});
	[].forEach.call(document.querySelectorAll('[data-key]'), function (e) {
		e.onclick = function () {
			page.code += e.getAttribute('data-key');
			page.show('code', page.code.replace(/./g, '*'));
		};
	});
};

document.write('<style>body{margin:4px;font:14px sans-serif;color:#fff;background:transparent}'
	+ 'button{margin:2px;min-width:4em}#state,#status{font-size:12px}</style>');
