/*! test state sync script 1 */
// Query 201: three pageviews or more; 202: the first-party segment 202 that the server holds.
var pageviews = 0;
var env = {};

function query_ids() { return ["201", "202"]; }

function emit() {
  onStateChange(JSON.stringify({
    "201": { result: pageviews >= 3, state: { pageviews: pageviews } },
    "202": { result: !!(env.thirdParty && env.thirdParty["1p"] && env.thirdParty["1p"]["202"]) }
  }));
}

function init(environment) { pageviews = 0; env = environment; emit(); }

function update_environment(environment) {
  if (environment.thirdParty) env.thirdParty = environment.thirdParty;
  emit();
}

function process_events(events) {
  for (var i = 0; i < events.length; i++) if (events[i].name === "Pageview") pageviews++;
  emit();
}
