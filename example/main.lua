-- Calls each module once and prints what comes back; callbacks print when they arrive.
local function show(value)
    if type(value) ~= "table" then
        return tostring(value)
    end
    local keys = {}
    for k in pairs(value) do
        keys[#keys + 1] = k
    end
    table.sort(keys, function(a, b) return tostring(a) < tostring(b) end)
    local parts = {}
    for _, k in ipairs(keys) do
        parts[#parts + 1] = tostring(k) .. "=" .. show(value[k])
    end
    return "{" .. table.concat(parts, ", ") .. "}"
end

local function callback(event)
    print("callback", show(event))
end

print("AAExtras.isMusicActive()", AAExtras.isMusicActive())
print("AAExtras.aaidGetOrCreate()", AAExtras.aaidGetOrCreate())
print("AAExtras.aaidGetOrCreate()", AAExtras.aaidGetOrCreate())

AAFlurry.startSession("FLURRY-KEY")
AAFlurry.logEvent("gameStarted")
AAFlurry.logEvent("levelWon", {3, score = 1200, perfect = true, player = "ann", bonus = {}})
AAFlurry.endSession()

AAScoreloop.setHighScore(0, 1200)
AAScoreloop.setHighScore(0, 875.5)
AAScoreloop.setHighScore(1, 40)
AAScoreloop.awardAchievement("firstChain")
AAScoreloop.awardAchievement("longChain")
AAScoreloop.login(callback)
print("AAScoreloop.userRejectedTermsOfService()", AAScoreloop.userRejectedTermsOfService())
AAScoreloop.askUserToAcceptTerms(callback)
AAScoreloop.loadScores(0, "Global", "AllTime", 0, 10, callback)
AAScoreloop.loadScores(1, "FriendsOnly", "AllTime", 0, 10, callback)
AAScoreloop.loadAchievements(callback)
AAScoreloop.showLeaderboards(0)
AAScoreloop.showAchievements()

local impact = require "plugin.impact"
local function impactListener(event)
    print("impact event", show(event))
    if event.status == "onCampaignsAvailable" then
        print("impact.showImpact()", impact.showImpact({muteSounds = true}))
        print("impact.hideImpact()", impact.hideImpact())
    end
end
print("impact.init()", impact.init({gameId = "chipchain", testMode = true}, impactListener))
print("impact.getRewardKeys()", show(impact.getRewardKeys()))
print("impact.getRewardInfo('gems')", show(impact.getRewardInfo("gems")))
print("impact.setRewardKey('gems')", impact.setRewardKey("gems"))
print("impact.resetRewardKey()", impact.resetRewardKey())
