'use strict';
// Local replacement for the hosted backend's Cloud Code (which cannot be had): what the app
// expects the server to do for it.

// Every Stream comes with its public counters. The app never creates them: it saves a new Stream
// and then reads and queries stream.streamPublicInformation (likes, views, comments, flags, live
// viewers). The object is made here, before the Stream is stored, so the pointer is already in the
// answer to the client's save. Any viewer likes, views and flags a stream, so everyone may read
// and write it.
Parse.Cloud.beforeSave('Stream', async request => {
  const stream = request.object;
  if (request.original || stream.get('streamPublicInformation')) {
    return;
  }
  const publicInformation = new Parse.Object('StreamPublicInformation');
  publicInformation.set({ likeCount: 0, viewCount: 0, commentCount: 0, flagCount: 0, liveCount: 0 });
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  acl.setPublicWriteAccess(true);
  publicInformation.setACL(acl);
  await publicInformation.save(null, { useMasterKey: true });
  stream.set('streamPublicInformation', publicInformation);
});

// User search matches lower-case copies of the user name and the name, and every user's profile
// row reads its counters from user.userPublicInformation: both are kept here.
Parse.Cloud.beforeSave(Parse.User, async request => {
  const user = request.object;
  if (user.get('username')) {
    user.set('usernamelower', user.get('username').toLowerCase());
  }
  if (user.get('name')) {
    user.set('namelower', user.get('name').toLowerCase());
  }
  if (!request.original && !user.get('userPublicInformation')) {
    const publicInformation = new Parse.Object('UserPublicInformation');
    publicInformation.set({ streams: 0, followers: 0, following: 0 });
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    publicInformation.setACL(acl);
    await publicInformation.save(null, { useMasterKey: true });
    user.set('userPublicInformation', publicInformation);
  }
});

// A follow row ("From" follows "To") counts on both users' public information.
async function countFollow(row, by) {
  if (row.get('Action') !== 'Followed' || row.get('Type') !== 'ParseUser') {
    return;
  }
  const users = [[row.get('To'), 'followers'], [row.get('From'), 'following']];
  for (const [user, key] of users) {
    if (!user) {
      continue;
    }
    await user.fetch({ useMasterKey: true });
    const publicInformation = user.get('userPublicInformation');
    if (publicInformation) {
      publicInformation.increment(key, by);
      await publicInformation.save(null, { useMasterKey: true });
    }
  }
}

Parse.Cloud.afterSave('ActivityTable', async request => {
  if (!request.original) {
    await countFollow(request.object, 1);
  }
});

Parse.Cloud.afterDelete('ActivityTable', async request => {
  await countFollow(request.object, -1);
});

// A new Talky starts with an empty viewedUsers. The incoming feed asks for messages whose
// viewedUsers does not hold the user; on PostgreSQL that test ("NOT array_contains") is never
// true for a message without the field, where MongoDB, behind the hosted backend, matched it.
Parse.Cloud.beforeSave('ShortVideoMessage', request => {
  if (!request.original && request.object.get('viewedUsers') === undefined) {
    request.object.set('viewedUsers', []);
  }
});
