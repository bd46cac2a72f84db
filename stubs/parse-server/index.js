'use strict';
// Local Parse Server for the Dormero app: PostgreSQL (with PostGIS) behind parse-server 8, files on
// disk. Listens on 127.0.0.1 only. Every setting can be overridden by an environment variable;
// the defaults match the app's settings (src/main/res/values/settings.xml).
const path = require('path');
const fs = require('fs');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const env = (name, dflt) => (process.env[name] !== undefined ? process.env[name] : dflt);

const host = env('PARSE_HOST', '127.0.0.1');
const port = Number(env('PARSE_PORT', '1337'));
const mountPath = '/parse';
const serverURL = `http://${host}:${port}${mountPath}`;
const masterKey = env('PARSE_MASTER_KEY', 'dormeroMasterKey');
const dataDir = path.resolve(env('PARSE_DATA_DIR', path.join(__dirname, 'data')));
fs.mkdirSync(dataDir, { recursive: true });
// FSFilesAdapter writes below the working directory.
process.chdir(dataDir);

// No push network here: pushes are recorded (GET /pushes lists them).
const pushes = [];
const recordingPushAdapter = {
  getValidPushTypes: () => ['android', 'ios'],
  send(body, installations) {
    pushes.push({ body, installations: installations.map(i => i.objectId) });
    console.log(`[push] ${JSON.stringify(body.data)} -> ${installations.length} installation(s)`);
    return Promise.resolve(installations.map(i => ({ transmitted: true, device: i })));
  },
};

// The streaming server cannot be had (stubs/streaming/): the one HTTP answer the app asks of its
// host, the broadcast screens' speed-test image, is given here to requests addressed to that host.
// The JVM's HTTP proxy settings (pom.xml, surefire) send the app's requests for it here.
const streamingHost = 'streaming.example';
const speedTestImage = path.join(__dirname, '..', 'streaming', 'images', 'TEST_DONOTDELETE.png');

const middleware = (req, res, next) => {
  if (req.method === 'GET' && req.path === '/pushes') {
    return res.json(pushes);
  }
  if (req.hostname === streamingHost) {
    if (req.method === 'GET' && req.path === '/images/TEST_DONOTDELETE.png') {
      return res.sendFile(speedTestImage);
    }
    return res.sendStatus(404);
  }
  // The app sends pushes from the client, as the hosted backend allowed; Parse Server takes
  // POST /push with the master key only.
  if (req.method === 'POST' && req.path === `${mountPath}/push`) {
    req.headers['x-parse-master-key'] = masterKey;
  }
  next();
};

const options = {
  appId: env('PARSE_APP_ID', 'dormeroAppId'),
  masterKey,
  // the app sends it; once set, the server checks it
  clientKey: env('PARSE_CLIENT_KEY', 'dormeroClientKey'),
  serverURL,
  databaseURI: env('PARSE_DATABASE_URI', 'postgres://parse:parse@127.0.0.1:5432/dormero'),
  // GridFS would need MongoDB
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: '' }),
  // the app creates its classes from the client
  allowClientClassCreation: true,
  // feeds include each stream's caster: users readable by other users, as on the hosted backend
  enforcePrivateUsers: false,
  // client pushes, recorded
  push: { adapter: recordingPushAdapter },
  // the app's classes and fields, and what the hosted backend's Cloud Code did for the app
  schema: require('./schema'),
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  logsFolder: null,
  logLevel: env('PARSE_LOG_LEVEL', 'warn'),
  host,
  port,
  mountPath,
  middleware,
};

ParseServer.startApp(options)
  .then(parseServer => {
    // startApp resolves even when the port is taken: check for real
    if (!parseServer.server || !parseServer.server.listening) {
      console.error(`Parse Server is not listening on ${host}:${port} (port in use?)`);
      process.exit(1);
    }
    console.log(`READY ${serverURL} (pid ${process.pid})`);
  })
  .catch(err => {
    console.error('Parse Server failed to start:', err);
    process.exit(1);
  });
