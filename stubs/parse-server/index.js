// The app's back end, stood in for here: the real Parse Server on the local PostgreSQL.
// The one piece of it that can't be had, the leak scan behind the cloud function scanForADevice,
// is stood in for below: it stamps the device's last_check_date.
const express = require('express');
const { ParseServer } = require('parse-server');

const server = new ParseServer({
  appId: 'hackerdefenser',
  masterKey: process.env.PARSE_MASTER_KEY || 'stand-in-master-key',
  serverURL: 'http://localhost:1337/parse',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@localhost:5432/parse',
  allowClientClassCreation: true,
  cloud: (Parse) => {
    Parse.Cloud.define('scanForADevice', async (request) => {
      const device = await new Parse.Query('Device')
        .equalTo('device_id', request.params.device_id)
        .first({ useMasterKey: true });
      if (device) {
        device.set('last_check_date', new Date());
        await device.save(null, { useMasterKey: true });
      }
      return 'scanned';
    });
  },
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(1337, () => console.log('Parse Server stand-in on http://localhost:1337/parse'));
});
