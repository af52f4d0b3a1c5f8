/*! test workspace script 1 */
// Query 101: one pageview or more; 102: two or more; 103: a radio play; 104: a third-party
// segment from source "acme"; 105: the first-party segment 105 that the server holds.
var counts = {};
var radio = false;
var env = {};

function query_ids() { return ["101", "102", "103", "104", "105"]; }

function has(source, segment) {
  return !!(env.thirdParty && env.thirdParty[source] && (segment === undefined
    ? Object.keys(env.thirdParty[source]).length > 0 : env.thirdParty[source][segment]));
}

function emit() {
  onStateChange(JSON.stringify({
    "101": { result: (counts.Pageview || 0) >= 1 },
    "102": { result: (counts.Pageview || 0) >= 2 },
    "103": { result: radio },
    "104": { result: has("acme") },
    "105": { result: has("1p", "105") }
  }));
}

function process(events) {
  for (var i = 0; i < events.length; i++) {
    counts[events[i].name] = (counts[events[i].name] || 0) + 1;
    var client = events[i].properties && events[i].properties.client;
    if (client && client.title === "/broken/") onErrors("query 107 failed on " + client.title);
    if (events[i].properties && events[i].properties.radio) radio = true;
  }
}

function init(queryStates, environment, events) {
  counts = {}; radio = false; env = environment;
  process(events);
  emit();
}

function process_events(events) { process(events); emit(); }

function update_environment(environment) {
  if (environment.thirdParty) env.thirdParty = environment.thirdParty;
  if (environment.sessionId) env.sessionId = environment.sessionId;
  emit();
}
