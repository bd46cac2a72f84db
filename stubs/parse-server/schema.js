'use strict';
// Local replacement for the hosted backend's schema (which cannot be had): the Parse classes the
// app uses, with the fields it writes or queries and their types, given to parse-server as its
// `schema` option ("defined schema"). On PostgreSQL a query on a field that no object has written
// yet fails with "column ... does not exist" (hosted Parse on MongoDB was schemaless); with the
// fields defined up front the columns exist from the start.
// Existing fields and data are left as they are (no deleting or recreating of fields).
const Parse = require('parse/node');

// Each class as Parse creates it for a client: everyone may find, get, create, update and delete
// (object ACLs still apply). A defined class without these would be closed to clients.
const classLevelPermissions = {
  find: { '*': true },
  count: { '*': true },
  get: { '*': true },
  create: { '*': true },
  update: { '*': true },
  delete: { '*': true },
  protectedFields: { '*': [] },
};

const definitions = [
  {
    className: 'Stream',
    fields: {
      caster: { type: 'Pointer', targetClass: '_User' },
      streamPublicInformation: { type: 'Pointer', targetClass: 'StreamPublicInformation' },
      description: { type: 'String' },
      title: { type: 'String' },
      city: { type: 'String' },
      country: { type: 'String' },
      location: { type: 'GeoPoint' },
      showLocation: { type: 'Boolean' },
      duration: { type: 'Number' },
      streamDuration: { type: 'Number' },
      startTime: { type: 'Number' },
      savedTime: { type: 'Number' },
      stopTime: { type: 'Number' },
      streamState: { type: 'String' },
      isPrivate: { type: 'Boolean' },
      isBlurred: { type: 'Boolean' },
      isDeleted: { type: 'Boolean' },
      isVideoShortened: { type: 'Boolean' },
      isFeatured: { type: 'Boolean' },
      sharedUsers: { type: 'Array' },
      s3Bucket: { type: 'String' },
      s3Region: { type: 'String' },
      s3FileKey: { type: 'String' },
      thumbnailUrl: { type: 'String' },
      uploadUrl: { type: 'String' },
      originalUrl: { type: 'String' },
      streamUrl: { type: 'String' },
      socialUrl: { type: 'String' },
    },
  },
  {
    className: 'StreamPublicInformation',
    fields: {
      likeCount: { type: 'Number' },
      viewCount: { type: 'Number' },
      commentCount: { type: 'Number' },
      flagCount: { type: 'Number' },
      liveCount: { type: 'Number' },
      likes: { type: 'Relation', targetClass: '_User' },
    },
  },
  {
    className: 'StreamComment',
    fields: {
      parent: { type: 'Pointer', targetClass: 'Stream' },
      user: { type: 'Pointer', targetClass: '_User' },
      comment: { type: 'String' },
    },
  },
  {
    className: 'StreamUserMeta',
    fields: {
      parent: { type: 'Pointer', targetClass: 'Stream' },
      user: { type: 'Pointer', targetClass: '_User' },
      isConnected: { type: 'Boolean' },
      likes: { type: 'Number' },
    },
  },
  {
    // TalkyVideoMessage in the app
    className: 'ShortVideoMessage',
    fields: {
      sender: { type: 'Pointer', targetClass: '_User' },
      recipientUsers: { type: 'Array' },
      viewedUsers: { type: 'Array' },
      sourceUrl: { type: 'String' },
      convertedSourceUrl: { type: 'String' },
      uploadUrl: { type: 'String' },
      uploadFile: { type: 'File' },
      svmState: { type: 'String' },
      isDeleted: { type: 'Boolean' },
      isGroupMessage: { type: 'Boolean' },
      duration: { type: 'Number' },
      showLocation: { type: 'Boolean' },
      city: { type: 'String' },
      country: { type: 'String' },
      location: { type: 'GeoPoint' },
    },
  },
  {
    className: 'UserPublicInformation',
    fields: {
      streams: { type: 'Number' },
      followers: { type: 'Number' },
      following: { type: 'Number' },
    },
  },
  {
    // follows (Action "Followed", Type "ParseUser") and likes (Action "Liked", Type "Stream")
    className: 'ActivityTable',
    fields: {
      From: { type: 'Pointer', targetClass: '_User' },
      To: { type: 'Pointer', targetClass: '_User' },
      Action: { type: 'String' },
      Type: { type: 'String' },
      ActedOn: { type: 'String' },
    },
  },
  {
    // views of broadcast Talky messages (Action "Viewed", Type "VideoShortMessage")
    className: 'ActivitySVTable',
    fields: {
      From: { type: 'Pointer', targetClass: '_User' },
      To: { type: 'Pointer', targetClass: 'ShortVideoMessage' },
      Action: { type: 'String' },
      Type: { type: 'String' },
      ActedOn: { type: 'String' },
    },
  },
  {
    // username, email, password come with _User
    className: '_User',
    fields: {
      name: { type: 'String' },
      bio: { type: 'String' },
      phone: { type: 'String' },
      digitsId: { type: 'Number' },
      profilePic: { type: 'String' },
      profilePicFile: { type: 'File' },
      namelower: { type: 'String' },
      usernamelower: { type: 'String' },
      isActivated: { type: 'Boolean' },
      userPublicInformation: { type: 'Pointer', targetClass: 'UserPublicInformation' },
      talkydefaultscreen: { type: 'Boolean' },
      disableGetProfileNotifs: { type: 'Boolean' },
      disablePublicStreamNotifs: { type: 'Boolean' },
      compressFiles: { type: 'Boolean' },
      saveSentTalkyVideos: { type: 'Boolean' },
      hasPendingTalky: { type: 'Boolean' },
      allow5m: { type: 'Boolean' },
      allowInfinity: { type: 'Boolean' },
      allowBlur: { type: 'Boolean' },
    },
  },
  {
    // the device fields come with _Installation
    className: '_Installation',
    fields: {
      user: { type: 'Pointer', targetClass: '_User' },
    },
  },
].map(definition => ({ ...definition, classLevelPermissions }));

module.exports = {
  definitions,
  strict: false,
  lockSchemas: false,
  deleteExtraFields: false,
  recreateModifiedFields: false,
  // The migration takes the right to add fields away from clients on every class; hosted Parse
  // let the app add fields as it saved them, so that right is given back.
  afterMigration: async () => {
    // parse-server's own modules, loaded once parse-server is
    const Config = require('parse-server/lib/Config');
    const { internalUpdateSchema } = require('parse-server/lib/Routers/SchemasRouter');
    const config = Config.get(Parse.applicationId);
    const schemaController = await config.database.loadSchema({ clearCache: true });
    for (const { className, classLevelPermissions: current } of await schemaController.getAllClasses({ clearCache: true })) {
      const clp = { ...current, addField: { '*': true } };
      await internalUpdateSchema(className, { classLevelPermissions: clp }, config);
    }
  },
};
